/*
 * Holds an item's name, its x and y position, and an effect string with its parameter. The EFFECT
 * constants are three of the strings that effect can hold.
 */
package classes;

/**class for item in world, tactic maps or dungeon*/
public class Item
{
    public String name;
    public int x;
    public int y;
    public String effect;
    public String param;

    public static final String EFFECT_SOLVE_QUEST = "solve_quest";
    public static final String EFFECT_MAP_DUNGEON = "map_dungeon";
    public static final String EFFECT_ENTER_DUNGEON = "enter_dungeon";

    public Item(String Name, int X, int Y, String Effect, String Param)
    {
        name=Name;
        x=X;
        y=Y;
        effect = Effect;
        param=Param;
    }
}
