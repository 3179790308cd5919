/*
 * Holds one dungeon level: its char map with its stated height and width, the items lying on it,
 * its tactic screens and its monster entries.
 */
package classes;

import java.util.ArrayList;

/**class for teh level of a dungeon*/
public class Dungeonlevel
{
    public char[][] map;
    public int mapHeight;
    public int mapWidth;
    public ArrayList<Item> items;
    public TacticScreen[] tacticscreens;
    public int[] monsters;
    /**
     * Passed in separately rather than taken from monsters.length, so the two can differ.
     */
    public int monsterCount;

    /**constructor*/
    public Dungeonlevel(char[][] Map, int MapHeight, int MapWidth, ArrayList<Item> Items, TacticScreen[] Tacticscreens, int[] Monsters, int MonsterCount)
    {
        map=Map;
        mapHeight=MapHeight;
        mapWidth=MapWidth;
        items=Items;
        tacticscreens=Tacticscreens;
        monsters=Monsters;
        monsterCount=MonsterCount;
    }

}
