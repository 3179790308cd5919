package classes;

import java.util.ArrayList;

/**class for settlement in world*/
public class Settlement
{
    /**
     * Map sizes are stored as passed and are not derived from map.
     */
    public char[][] map=null;
    public String name="";
    public int posx=0;//Position auf der Weltkarte
    public int posy=0;

    public int startposx=0;//die Koordinaten, wo der Char in der Siedlung auftaucht
    public int startposy=0;
    public int mapWidth=0;
    public int mapHeight=0;
    public char margintile='@';//Tile neben der Siedlung auf der die Spielfigur steht
    public ArrayList<Citizen> citizens=null;
    public ArrayList<Item> items=null;

    /**
     * MapWidth comes before MapHeight here, the reverse of Dungeonlevel and TacticScreen; swapped
     * arguments still compile.
     */
    public Settlement(String Name, int Posx,int Posy, int Startposx, int Startposy, char[][] Map, int MapWidth, int MapHeight, char Margintile, ArrayList<Citizen> Citizens, ArrayList<Item> Items)
    {
        map = Map;
        name = Name;
        posx = Posx;
        posy = Posy;
        startposx = Startposx;
        startposy = Startposy;
        mapHeight = MapHeight;
        mapWidth = MapWidth;
        margintile = Margintile;
        citizens = Citizens;
        items = Items;
    }

}
