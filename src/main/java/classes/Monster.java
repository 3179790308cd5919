package classes;

/**class for one monster in fight or at overview map in World.
 *(Monsterdata is in MonsterType class*/
public class Monster
{

    public MonsterType type=null;//Monstertyp
    public int x=0;
    public int y=0;
    public int hp=0;
    public int targetEnemy=0;//0=Character; 1=Townguards
    public int lifetime=0;//0=endless, else in Turns

    public Monster(MonsterType Type, int X, int Y, int TargetEnemy, int Lifetime)
    {
        type=Type;
        x=X;
        y=Y;
        // A new monster always starts at its type's full health; Type must not be null.
        hp=Type.maxhp;
        targetEnemy=TargetEnemy;
        lifetime=Lifetime;
    }

}
