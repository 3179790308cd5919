/*
 * Describes one tileset entry: its category from the TYPE constants, its name, image file name and
 * map char, and the flags betretbar, schiffbar and durchschaubar, which are held as strings.
 */
package classes;

/**class for tile of tileset file*/
public class Tile
{
    public static final int TYPE_SURFACE=0;
    public static final int TYPE_TACTIC=1;
    public static final int TYPE_CHARACTER=2;
    public static final int TYPE_MONSTER=3;
    public static final int TYPE_CIVILIAN=4;


    public int type=0;                
    public String name=null;          
    public String imgFileName=null;   
    public char map_char='@';         
    /**
     * The defaults are "false", "false" and "true", but the constructor overwrites all three.
     */
    public String betretbar="false";  
    public String schiffbar="false";  
    public String durchschaubar="true";

    public Tile(int Type, String Name, String ImgName, char Map_char, String Betretbar, String Schiffbar, String Durchschaubar)
    {
        type=Type;
        name=Name;
        imgFileName=ImgName;
        map_char=Map_char;
        betretbar=Betretbar;
        schiffbar=Schiffbar;
        durchschaubar=Durchschaubar;
    }
}
