/*
 * Reads text resources and turns their name-value lines into string arrays or skin colours.
 * readText maps bytes to chars, and splitEntries cuts the text into lines and splits each line at
 * its last '-'. readNames and readValues return the two halves of one /xml/ file in the same
 * order, and loadSkin parses ten of those values into Theme's static fields.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ResourceLoader {
    
    // Fetches list of menu item names
    public static String[] readNames(String resname) {
        String[] data=null;
        try {
            InputStream is=Main.midlet.getClass().getResourceAsStream("/xml/"+resname);
            data=splitEntries(readText(is),"\n",true);
            is.close();
        } catch (IOException ioe) {ioe.printStackTrace();}
        return data;
    }

    // Fetches list of menu item filenames
    public static String[] readValues(String resname) {
        String[] data=null;
        try {
            InputStream is=Main.midlet.getClass().getResourceAsStream("/xml/"+resname);
            data=splitEntries(readText(is),"\n",false);
            is.close();
        } catch (IOException ioe) {ioe.printStackTrace();}
        return data;
    }
    
    // Loads a text file and converts its contents to Unicode character sequence.
    public static String readText(InputStream is) {
        // Bytes 0xC0 to 0xFF become U+0410 to U+044F (0xC0+0x350=0x410); other bytes keep their
        // value as chars. A read error ends the text at what was already read.
        StringBuffer sb=new StringBuffer();
        try {
            int c;
            while ((c=is.read())!=-1) {
                if ((c>=0xc0)&&(c<=0xff)) c+=0x350; // super hackish excuse for a unicode translator
                sb.append((char)c);
            }
        } catch (Exception e) {e.printStackTrace();}
        return sb.toString();
    }
    
    // Splits "name-value" lines on the separator's first character and returns
    // either the names or the values; '^' in an entry stands for '-'.
    private static String[] splitEntries(String data,String separator,boolean principalPart) {
        Vector names=new Vector();
        Vector values=new Vector();
        char sep=separator.charAt(0);
        int l=data.length();
        String buff="";
        char c;
        for (int i=0;i<l;i++) {
            c=data.charAt(i);
            if (c==sep) {
                // Empty lines are dropped, and trim removes a trailing carriage return. For
                // example, 'Help^Intro - help.txt' gives the name 'Help-Intro' and the value
                // 'help.txt'; because the split is at the last '-', an entry writes '-' as '^'.
                if (buff.length()>0) {
                    if (principalPart)
                        names.addElement(buff.substring(0, buff.lastIndexOf('-')).replace('^', '-').trim());
                    else
                        values.addElement(buff.substring(buff.lastIndexOf('-') + 1).replace('^', '-').trim());
                    buff="";
                }
            } else {
                buff+=c;
            }
        }
        // The last line needs no trailing newline.
        if (buff.length()>0) {
            if (principalPart)
                names.addElement(buff.substring(0, buff.lastIndexOf('-')).replace('^', '-').trim());
            else
                values.addElement(buff.substring(buff.lastIndexOf('-') + 1).replace('^', '-').trim());
        }
        String[] dat;
        if (principalPart) {
            dat=new String[names.size()];
            names.copyInto(dat);
        } else {
            dat=new String[values.size()];
            values.copyInto(dat);
        }
        return dat;
    }
    
    public static void loadSkin(String res) {
        // key order: 
        // 		colorTopBar
        // 		colorBottomBar
        //		colorGradientStart
        // 		colorGradientEnd
        //		panelAlpha
        //		colorText
        //		colorClock
        //		colorItem
        //		colorSelectedItem
        //		colorHighlight
        try {
            InputStream is=Main.midlet.getClass().getResourceAsStream(res);
            // Only the part after each line's last '-' is used, so a skin line's label is free
            // text; lines map to fields in the order listed above.
            String[] colors=splitEntries(readText(is),"\n",false);
            Theme.colorTopBar = parseNumber(colors[0]);
            Theme.colorBottomBar = parseNumber(colors[1]);
            Theme.colorGradientStart=parseNumber(colors[2]);
            Theme.colorGradientEnd=parseNumber(colors[3]);
            // panelAlpha is decimal, with '^' written for a minus sign.
            Theme.panelAlpha=Integer.parseInt(colors[4].trim().replace('^', '-'));
            Theme.colorText=parseNumber(colors[5]);
            Theme.colorClock=parseNumber(colors[6]);
            Theme.colorItem=parseNumber(colors[7]);
            Theme.colorSelectedItem=parseNumber(colors[8]);
            Theme.colorHighlight=parseNumber(colors[9]);
            is.close();
        } catch (IOException ioe) {ioe.printStackTrace();}
    }
    
    /**
     * Hex is tried first, so any digit-only string reads as hex ('10' gives 16); decimal is
     * reached only when hex parsing fails.
     */
    private static int parseNumber(final String str) {
        int i=0;
        try { // try hex digits first
            i=Integer.parseInt(str.trim(), 16);
        } catch (Exception e) { // fall back to decimal
            i=Integer.parseInt(str.trim());
        }
        return i;
    }
}
