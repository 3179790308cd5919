/*
 * Groups a dungeon's name, world position, wind value and array of levels; the VIEW_DIRECTION
 * constants number the four facings 0 to 3, going clockwise from east.
 */
package classes;

/**class for dungeon in world*/
public class Dungeon
{
    public String name="";
    public int posx=0;
    public int posy=0;
    public int wind=0;
    public Dungeonlevel[] levels;

    public static final int VIEW_DIRECTION_EAST=0;
    public static final int VIEW_DIRECTION_SOUTH=1;
    public static final int VIEW_DIRECTION_WEST=2;
    public static final int VIEW_DIRECTION_NORTH=3;

    public Dungeon(String Name, int Posx, int Posy, int Wind, Dungeonlevel[] Levels)
    {
        name=Name;
        posx=Posx;
        posy=Posy;
        wind=Wind;
        levels=Levels;
    }
}
