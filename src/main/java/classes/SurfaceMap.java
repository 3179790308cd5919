package classes;

import java.util.ArrayList;

/**class for the map of surface (worldmap)*/
public class SurfaceMap
{
    public int width=0;
    public int height=0;
    public char[][] map=null;
    public ArrayList<Item> items=null;

    public SurfaceMap()
    {
        // items starts empty; map stays null until set.
        items = new ArrayList<>();
    }
}
