package classes;

/**class for tactic maps in World, Dungeons*/
public class TacticScreen//Karten für den taktischen Kampfbildschirm
{
    public String name;
    public char[][] map;
    public int mapHeight;
    public int mapWidth;
    public int type;
    public char mapTile;
    /**
     * No constructor sets these positions, so all of them start at 0.
     */
    public int c1x,c1y,c2x,c2y,c3x,c3y,c4x,c4y;//id 1-4
    public int m1x,m1y,m2x,m2y,m3x,m3y,m4x,m4y,m5x,m5y,m6x,m6y,m7x,m7y,m8x,m8y,m9x,m9y,m10x,m10y,m11x,m11y,m12x,m12y;//id 1-12

    /**
     * MapHeight comes before MapWidth here.
     */
    public TacticScreen(String Name, char[][] Map, int MapHeight, int MapWidth, int Type, char MapTile)
    {
        name=Name;
        map=Map;
        mapHeight=MapHeight;
        mapWidth=MapWidth;
        type = Type;
        mapTile = MapTile;
    }
}
