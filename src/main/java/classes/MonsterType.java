/*
 * Holds the fixed data for one kind of monster: names, tile, spawn area char, stats, attack and
 * cast strings, experience, poison flag, weapon string and maximum gold. Each individual Monster
 * refers back to one of these.
 */
package classes;

/**class for monster type*/
public class MonsterType//Monstertyp
{
    public String name="";
    public String mz_name="";
    public String tile=null;
    public char spawnarea='@';//X=dungeon, J=jungle, S=water
    /**
     * A new Monster copies this value into its own hp, so every monster starts at full health.
     */
    public int maxhp=0;
    public int st=0;
    public int dx=0;
    public int mg=0;
    public String attack="";
    public int exp=0;
    public boolean poison=false;
    public String casts="";
    public String waffe="";
    public int maxGold=0;

    public MonsterType(String Name, String Mz_name, String Tile, char Spawnarea, int Maxhp, int St, int Dx, int Mg, String Attack, int Exp, boolean Poison, String Casts, String Waffe, int MaxGold)
    {
        name=Name;
        mz_name=Mz_name;
        tile=Tile;
        spawnarea=Spawnarea;
        maxhp=Maxhp;
        st=St;
        dx=Dx;
        mg=Mg;
        attack=Attack;
        exp=Exp;
        poison=Poison;
        casts=Casts;
        waffe=Waffe;
        maxGold=MaxGold;
    }
}
