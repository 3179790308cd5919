package classes;

import java.util.HashMap;

/**class for a map where a mapData file is loaded into*/
public class NameMap
{
    public int width=0;
    public int height=0;
    public char[][] map=null;
    public HashMap<String, NameMapTile> nameMapTiles=null;

    public NameMap()
    {
        // Only the tile table is created here; map stays null until set.
        nameMapTiles = new HashMap<>();
    }
}
