/*
 * Holds a profession's name and render tile, eight experience thresholds each paired with a level
 * title, and its armour, weapon type and message strings.
 */
package classes;

/**class for character profession*/
public class Profession
{
    public String name;                  
    public String renderTile;            
    /**
     * expLevel[i] and level[i] come from the (i+1)th Ex/Level constructor pair, so index 0 holds
     * Ex1 and Level1 and index 7 holds Ex8 and Level8.
     */
    public int[] expLevel = new int[8]; 
    public String[] level = new String[8];
    public String level8;                
    public String growdouble;            
    public int ruestung;                 
    public int waffenTyp;                
    public String kistoff;               
    public String tueroff;               
    public String toeten;                
    public String noweapon;              

    /**
     * The 25 arguments must follow this exact order. Many neighbouring ones share a type, so a
     * swapped pair still compiles but stores values in the wrong fields.
     */
    public Profession(String Name, String Tile, int Ex1, String Level1, int Ex2, String Level2, int Ex3, String Level3, int Ex4, String Level4, int Ex5, String Level5, int Ex6, String Level6, int Ex7, String Level7, int Ex8, String Level8, String Grow, int Ruest, int Waffe, String Kistoff, String Tueroff, String Toeten, String Noweapon)
    {
        name=Name;
        renderTile=Tile;
        expLevel[0]=Ex1;
        level[0]=Level1;
        expLevel[1]=Ex2;
        level[1]=Level2;
        expLevel[2]=Ex3;
        level[2]=Level3;
        expLevel[3]=Ex4;
        level[3]=Level4;
        expLevel[4]=Ex5;
        level[4]=Level5;
        expLevel[5]=Ex6;
        level[5]=Level6;
        expLevel[6]=Ex7;
        level[6]=Level7;
        expLevel[7]=Ex8;
        level[7]=Level8;
        growdouble=Grow;
        ruestung=Ruest;
        waffenTyp=Waffe;
        kistoff=Kistoff;
        tueroff=Tueroff;
        toeten=Toeten;
        noweapon=Noweapon;
    }
}
