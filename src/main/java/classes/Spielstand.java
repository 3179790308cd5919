/*
 * Bundles a whole game state for saving: world and ship positions, supplies, the current
 * settlement and dungeon with positions, level and view direction, light and render modes, the
 * inventory lists and the party array.
 */
package classes;

import java.util.ArrayList;

/**class for game save data*/
public class Spielstand
{
    public int posx;
    public int posy;
    public int posshipx;
    public int posshipy;
    public int gold;
    public int food;
    public int keys;
    public int torches;
    public int textSize;
    public int onBoard;
    public int aktSettlement;
    public int xSettPosition;
    public int ySettPosition;
    public int aktDungeon;
    public int xDungPosition;
    public int yDungPosition;
    public int aktDungLevel;
    public int dungViewDirection;
    public int light;
    public int renderMode;
    public int oldRenderMode;
    /**
     * The lists and the characters array are stored as given, so changes made through the caller's
     * references show up here.
     */
    public ArrayList<Waffe> invWaffen;
    public ArrayList<Ruestung> invRuestung;
    public ArrayList<Item> invItems;
    public Character[] characters;

    /**
     * The arguments must follow this exact order. Most are neighbouring ints, so a swapped pair
     * compiles and ends up in the wrong field.
     */
    public Spielstand(int Posx, int Posy, int Posshipx, int Posshipy, int Gold, int Food, int Keys, int Torches, int TextSize, int Onboard, int AktSettlement, int XSettPosition, int YSettPosition, int AktDungeon, int xDungPosition, int yDungPosition, int aktDungLevel, int DungViewDirection, int Light, int Rendermode, int OldRendermode, ArrayList<Waffe> InvWaffen, ArrayList<Ruestung> InvRuest, ArrayList<Item> InvItems, Character[] Characters)
    {
        posx=Posx;
        posy=Posy;
        posshipx=Posshipx;
        posshipy=Posshipy;
        gold=Gold;
        food=Food;
        keys=Keys;
        torches=Torches;
        textSize=TextSize;
        onBoard=Onboard;
        aktSettlement=AktSettlement;
        xSettPosition=XSettPosition;
        ySettPosition=YSettPosition;
        aktDungeon=AktDungeon;
        // These three parameters have the same names as their fields, so this. is needed. Without
        // it each parameter would be assigned to itself and the fields would stay 0.
        this.xDungPosition=xDungPosition;
        this.yDungPosition=yDungPosition;
        this.aktDungLevel=aktDungLevel;
        dungViewDirection=DungViewDirection;
        light=Light;
        renderMode=Rendermode;
        oldRenderMode=OldRendermode;
        invWaffen=InvWaffen;
        invRuestung=InvRuest;
        invItems=InvItems;
        characters = Characters;
    }
}
