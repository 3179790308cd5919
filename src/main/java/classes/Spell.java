package classes;

/**class for Spell (magic)*/
public class Spell
{
    public String name;//Name des Spells
    public int mp;//Kosten in MP
    public String effect;//Effekttyp des Spells (snare, debuff, dmg, ...)
    public char key;//Taste mit der der Spruch abgefragt wird
    public int strength;//Stärke des Effekts (in Zahlen)

    /**
     * Effect and strength are stored without checks; strength means whatever the effect gives it.
     */
    public Spell(String Name, int MP, String Effect, char Key, int Strength)
    {
        name=Name;
        mp=MP;
        effect = Effect;
        key=Key;
        strength = Strength;
    }
}
