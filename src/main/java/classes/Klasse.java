/*
 * Holds a character class's name and its base HP, ST, DX and MG values.
 */
package classes;

/**class for character class*/
public class Klasse
{
    public String name;
    public int hp;
    public int st;
    public int dx;
    public int mg;

    public Klasse(String Name, int Hp, int St, int Dx, int Mg)
    {
        name=Name;
        hp=Hp;
        st=St;
        dx=Dx;
        mg=Mg;
    }
}
