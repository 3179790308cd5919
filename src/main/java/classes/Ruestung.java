/*
 * Holds one armour piece: name, id, protection value and price.
 */
package classes;

/**class for armour*/
public class Ruestung
{
    public String name;
    public int id;
    public int schutz;
    public int preis;

    public Ruestung(String Name, int Id, int Schutz, int Preis)
    {
        name = Name;
        id = Id;
        schutz = Schutz;
        preis = Preis;
    }

}
