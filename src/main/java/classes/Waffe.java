/*
 * Holds one weapon: name, type number, id, strength value and price.
 */
package classes;

/**class for weapon*/
public class Waffe
{
    public String name;
    public int typ;
    public int id;
    public int st;
    public int preis;

    public Waffe(String Name, int Typ, int Id, int St, int Preis)
    {
        name = Name;
        typ = Typ;
        id = Id;
        st = St;
        preis = Preis;
    }

}
