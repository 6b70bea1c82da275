/*
 * Caches character widths per font in a two-level table keyed by a char's high byte, then its low
 * byte, so 256-entry rows exist only for the ranges in use. getInstance reuses the cache of an
 * equal font from the parallel fonts and instances vectors, which share indexes, or appends a new
 * one to both.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

/*
Caches character widths per font.
 */
public final class FontCache {
    public Font font;
    public byte[][] widthTable;

    public static Vector instances=new Vector();
    public static Vector fonts=new Vector();

    public static FontCache getInstance(Font f) {
        for (int i=0; i<instances.size(); i++)
            if (fonts.elementAt(i).equals(f)) {
                return (FontCache) instances.elementAt(i);
            }

        fonts.addElement(f);
        FontCache fc = new FontCache(f);
        instances.addElement(fc);
        return fc;
    }

    private FontCache(Font f) {
        font = f;
        widthTable = new byte[256][];
        for (int i=0; i<256; i++)
            widthTable[i]=null;
    }

    public final int charWidth(char ch){
        int high=(ch>>8)&0xff;
        int low=ch&0xff;
        if (widthTable[high]==null) {
            widthTable[high]=new byte[256];
            for (int i=0;i<256;i++)
                widthTable[high][i]=-1;
        }
        // -1 marks an unmeasured slot; for example 'A' (0x0041) uses row 0, slot 0x41, and the
        // font is asked only on the first call.
        if (widthTable[high][low]==-1) {
            widthTable[high][low]=(byte)font.charWidth(ch);
        }
        return widthTable[high][low];
    }
}
