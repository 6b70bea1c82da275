/*
 * Holds the skin state and static painters for the title bar and the bottom bar that frame the
 * canvases. Colour fields start with defaults, which ResourceLoader.loadSkin overwrites.
 * screenWidth and screenHeight are read from the splash canvas at class initialization, so
 * Main.midlet.cnv must exist first, and MenuCanvas updates them after a full-screen toggle.
 * drawFrame pairs the title bar with a clock bar; drawTopAndBottomBars pairs it with a gradient or
 * flat bottom bar.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Theme {
    public static final Font smallFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font normalFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font boldFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static int screenWidth = canvasWidth();
    public static int screenHeight = canvasHeight();
    // theme colors
    public static int colorTopBar = 0xd0419f62;
    public static int colorBottomBar = 0xd077da9a;
    public static int colorGradientStart=0x00dcf8d6;
    public static int colorGradientEnd=0x0075b68c;
    public static int colorText=0x00ffffff;
    public static int colorClock=0x00ffffff;
    public static int colorItem=0x00296321;
    public static int colorSelectedItem=0x00282828;
    public static int colorHighlight=0x00ffffff;
    public static int panelAlpha=0x00b4;
    private static int fontHeight=smallFont.getHeight();
    /**
     * Chooses flat fills over banded gradients for both bars.
     */
    private static boolean flatMode=false;
    private static void drawBottomBar(Graphics g, String left, String right) {
        // For example, screenHeight 320 and a 14 px small font give bar height 16 and barTop 305.
        // The fill starts at 304, and the text top is (320+306-14)/2=306, which centres the text
        // in the bar.
        int barTop=screenHeight-getBarHeight()+1;
        int textY=(screenHeight+barTop+1-fontHeight)/2;
        
        if (flatMode) {
            g.setColor(colorBottomBar);
            g.fillRect(0, barTop-1, screenWidth, screenHeight-barTop+1);
        } else {
            drawGradient(g, colorBottomBar, colorTopBar, 0, barTop-1, screenWidth, screenHeight-barTop+1);
        }
        g.setColor(colorText);
        g.setFont(smallFont);
        if (left!=null) g.drawString(left, 2, textY, Graphics.LEFT | Graphics.TOP);
        if (right!=null) g.drawString(right, screenWidth-2, textY, Graphics.RIGHT | Graphics.TOP);
    }
    
    
    /* Draws the title bar and the clock bar with the soft key labels. */
    public static void drawFrame(Graphics g, String title, String left, String right) {
        drawTopBar(g, title);
        drawClockBar(g, left, right);
    }
    
    public static void drawTopAndBottomBars(Graphics g, String top, String bottom) {
        drawTopBar(g, top);
        drawBottomBar(g, "", bottom);
    }
    
    private static void drawClockBar(Graphics g, String left, String right) {
        int barTop=screenHeight-getBarHeight()+1;
        int textY=(screenHeight+barTop+1-fontHeight)/2;
        
        // The clock paints the bar's background itself, and the soft-key labels then go on top.
        drawClock(g, smallFont, screenWidth/2, screenHeight);
        g.setColor(colorText);
        g.setFont(smallFont);
        if (left!=null) g.drawString(left, 2, textY, Graphics.LEFT | Graphics.TOP);
        if (right!=null) g.drawString(right, screenWidth-2, textY, Graphics.RIGHT | Graphics.TOP);
    }
    
    private static void drawTopBar(Graphics g, String title) {
        if (flatMode) {
            g.setColor(colorTopBar);
            g.fillRect(0, 0, screenWidth, getBarHeight()+1);
        } else {
            drawGradient(g, colorTopBar, colorBottomBar, 0, 0, screenWidth, getBarHeight()+1);
        }
        if (title!=null)
        {
            g.setColor(colorText);
            g.setFont(smallFont);
            g.drawString(title, screenWidth/2, 2, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    /**
     * Zero-pads both fields, so 9:05 becomes '09:05', and fills a strip barHeight-2 tall in the
     * bottom-bar colour. x is the text's centre, found from half its width, and y with a BOTTOM
     * anchor puts the text on the screen's lower edge.
     */
    private static void drawClock(Graphics g, Font font, int x, int y) {
        Calendar cal = Calendar.getInstance();
        String hours=cal.get(Calendar.HOUR_OF_DAY)+"";
        String minutes=cal.get(Calendar.MINUTE)+"";
        
        if (hours.length()==1)
            hours="0"+hours;
        if (minutes.length()==1)
            minutes="0"+minutes;
        
        int red=ColorUtil.channel(colorBottomBar, 'r');
        int green=ColorUtil.channel(colorBottomBar, 'g');
        int blue=ColorUtil.channel(colorBottomBar, 'b');
        int h=getBarHeight()-2;
        g.setColor(red,green,blue);
        g.fillRect(0, screenHeight-h+1, screenWidth, h);
        int halfWidth=font.stringWidth(hours+":"+minutes)/2;
        g.setFont(font);
        g.setColor(colorClock);
        g.drawString(hours+":"+minutes, x-halfWidth, y, Graphics.LEFT | Graphics.BOTTOM);
    }
    
    private static int canvasWidth() {
        return Main.midlet.cnv.getWidth();
    }
    
    private static int canvasHeight() {
        return Main.midlet.cnv.getHeight();
    }
    
    /**
     * Splits both colours into RGB, ignoring alpha, and fills h/3 bands (at least 8) from the
     * bottom up, with band i coloured i/(amount-1) of the way from start to end. For example, h 17
     * gives 8 bands, and band 3 spans y+6 to y+8. Rounding can give bands of zero height, which
     * are skipped.
     */
    private static void drawGradient(Graphics g, int start, int end, int x, int y, int w, int h)
    {
        int sr=(start & 0x00ff0000)>>16;
        int sg=(start & 0x0000ff00)>>8;
        int sb=start & 0x000000ff;
        
        int er=(end & 0x00ff0000)>>16;
        int eg=(end & 0x0000ff00)>>8;
        int eb=end & 0x000000ff;
        
        int amount=h/3;
        
        // A negative h still gives a positive band count.
        if (amount<0) amount=-amount;
        if (amount<8) amount=8;
        for (int i=amount-1;i>=0;i--) {
            int y1=i*h/amount+y;
            int y2=(i+1)*h/amount+y;
            if (y1==y2) continue;
            g.setColor(
                    (i*(er-sr))/(amount-1)+sr,
                    (i*(eg-sg))/(amount-1)+sg,
                    (i*(eb-sb))/(amount-1)+sb
                    );
            g.fillRect(x, y1, w, y2-y1);
        }
    }
    
    /**
     * The same height serves both bars and matches MenuCanvas's row height.
     */
    public static int getBarHeight() {
        return smallFont.getHeight()+2;
    }
}
