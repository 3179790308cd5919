/*
 * Holds one party member's stats as public fields. The full constructor restores every value, as
 * when loading a save; the minimal one starts a fresh character at level 0 with current HP and MG
 * equal to their maximums, no armour or weapon, and zustand 'G'.
 */
package classes;

/**class for player character.*/
public class Character
{
    public String name;

    public int klasse;               
    public int profession;           
    public int level;                
    public int aktHp;                
    public int aktMg;                
    public int hp;                   
    public int st;                   
    public int dx;                   
    public int mg;                   
    public int waffe;                
    public int ruestung;             
    public char zustand;             
    public int xTactic=0;            
    public int yTactic=0;

    public int exp;                  

    /**constructor with every properties defined.*/
    public Character(String Name, int Klasse, int Profession, int Level, int AktHp, int AktMg, int Hp, int St, int Dx, int Mg, int Ruest, int Waffe, int Exp, char Zustand)
    {
        name=Name;
        klasse=Klasse;
        profession=Profession;
        level=Level;
        aktHp=AktHp;
        aktMg=AktMg;
        hp=Hp;
        st=St;
        dx=Dx;
        mg=Mg;
        // The signature takes Ruest before Waffe, the reverse of the field order, so callers must
        // pass armour first.
        ruestung=Ruest;
        waffe=Waffe;
        exp=Exp;
        zustand=Zustand;
    }

    /**minimal constructor for new chars.*/
    public Character(String Name, int Klasse, int Profession, int Hp, int St, int Dx, int Mg)
    {
        name=Name;
        klasse=Klasse;
        profession=Profession;
        // exp is not assigned here, so a new character starts with the int default of 0, as do
        // xTactic and yTactic.
        level=0;
        aktHp=Hp;
        aktMg=Mg;
        hp=Hp;
        st=St;
        dx=Dx;
        mg=Mg;
        ruestung=0;//keine Rüstung
        waffe=0;//keine Waffe
        zustand='G';//gut
    }
}
