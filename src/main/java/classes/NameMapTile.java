package classes;

/**class for a named tile in namemap file, with extra data*/
public class NameMapTile
{
    public int ambush=0;
    /**
     * Starts at -1, while monstCnt starts at 0.
     */
    public int monstTyp=-1;
    public int monstCnt=0;
    public String text="";

    public NameMapTile(int Ambush, int MonstTyp, int MonstCnt, String Text)
    {
        ambush=Ambush;
        monstTyp=MonstTyp;
        monstCnt=MonstCnt;
        text=Text;
    }
}
