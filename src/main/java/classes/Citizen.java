/*
 * Holds a citizen's text, reply lists and tile char, and works out its map position by scanning
 * the given map for that char.
 */
package classes;

import java.util.ArrayList;

/**class for citizen/NPC in World*/
public class Citizen
{
    public String name;//Name
    public String tileName;
    public char mapTile;//Char
    public int x;//Position
    public int y;
    public String text;
    public ArrayList<String> cittexts;
    public ArrayList<String> keys;
    public ArrayList<Integer> actions;
    public ArrayList<String> param;

    /**constructor with map and char for caltulating his position*/
    public Citizen(String Name, String TileName, char MapChar, String Text, char[][] Map, ArrayList<String> Cittexts, ArrayList<String> Keys, ArrayList<Integer> Actions, ArrayList<String> Param)
    {
        name=Name;
        tileName=TileName;
        mapTile=MapChar;
        text=Text;
        cittexts = Cittexts;
        keys = Keys;
        actions = Actions;
        param = Param;

        // Columns run in the outer loop and rows in the inner, and each match overwrites the last,
        // so x and y end at the last hit in that order. If nothing matches they stay 0, and the
        // Map.length check keeps Map[0] from being read on an empty map.
        for (int j = 0; Map.length > 0 && j < Map[0].length; j++)
        {
            for (int i = 0; i < Map.length; i++)
            {
                if (Map[i][j]==MapChar)
                {
                    x = i;
                    y = j;
                }
            }
         }
    }
}
