/*
 * Shows a nested, scrolling menu whose levels come from .al resources, with one labels array and
 * one targets array per depth. Keys move the selection, open a target, pop a level or toggle full
 * screen. An .al target pushes a level and saves the chosen index in selections; any other target
 * opens a TextViewer. A background thread bounces labelOffset for a selected label wider than the
 * screen. drawItems reads that offset and writes labelWidth, the thread's bound, so the two share
 * state without locking.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements Runnable {
    
    public String currentFile;
    
    private int drawY=0;
    /**
     * Pixel offset of the selected row inside the window. drawItems highlights the row whose drawY
     * equals it, so it is kept a multiple of itemHeight.
     */
    private int scrollOffset=0;
    private int firstVisible=0;
    private int selectedIndex=0;
    private int screenHeight;
    private int screenWidth;
    private int headerOffset;
    private int itemHeight;
    
    private Font plainFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font selectedFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static boolean fullScreen;
    
    // menu entry targets
    private String[][]targets=new String[10][50];
    // menu entry names
    private String[][]labels=new String[10][50];
    // previous selections
    private int[] selections=new int[40];
    // current menu depth
    private int depth=0;
    
    private Image background;
    
    private int labelWidth = 0;
    private int labelOffset = 0;
    private boolean scrolling=false;
    private boolean scrollingLeft=true;
    private Thread thread;
    
    public MenuCanvas(Image background) {
        fullScreen = true;
        this.background = background;
        // The marquee thread starts before loadMenu fills labels, and it only moves labelOffset
        // and repaints, until goBack leaves for the main menu.
        thread = new Thread(this);
        setFullScreenMode(true);
        currentFile = "main.al";
        screenWidth = getWidth();
        screenHeight = getHeight();
        itemHeight=plainFont.getHeight()+2;
        headerOffset=selectedFont.getHeight()+3;
        thread.start();
        loadMenu();
    }
    
    public final void run() {
        // Runs until goBack sets thread to null. For example, labelWidth 300 on a 240 screen steps
        // the offset 0, -2, ... -60, then back up to 0. A label that fits gives a positive bound,
        // so the offset stays 0 and only the direction flips.
        while (thread!=null) {
            if (scrollingLeft) {
                // Bounces the overlong selected label between offset 0 and
                // -(labelWidth-screenWidth), 2 pixels per 100 ms.
                if (labelOffset>-(labelWidth-screenWidth)) {
                    labelOffset-=2;
                } else scrollingLeft=!scrollingLeft;
            } else {
                if (labelOffset<0) {
                    labelOffset+=2;
                } else {
                    scrollingLeft=!scrollingLeft;
                }
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            repaint();
        }
    }
    
    public final void paint(Graphics g) {
        setFullScreenMode(fullScreen);
        g.drawImage(background,(screenWidth/2), (screenHeight/2), Graphics.VCENTER | Graphics.HCENTER);
        
        drawItems(g);
        
        // On the root menu the title is the application name; deeper it is the label chosen one
        // level up.
        if (currentFile.equals("main.al"))
            Theme.drawFrame(g, Main.name,"\u0412\u044b\u0431\u043e\u0440","\u041d\u0430\u0437\u0430\u0434");
        else
            Theme.drawFrame(g, labels[depth-1][selections[depth-1]],"\u0412\u044b\u0431\u043e\u0440","\u041d\u0430\u0437\u0430\u0434");
    }
    
    /**
     * Draws from firstVisible to the end of the level and leaves rows below the screen to
     * clipping. For example, with itemHeight 14 and scrollOffset 28 the highlighted row is index
     * firstVisible+2.
     */
    private void drawItems(Graphics g) {
        g.setFont(plainFont);
        g.translate(0,headerOffset);
        drawY=0;
        for (int i=firstVisible;i<labels[depth].length;i++) {
            if (drawY==scrollOffset) {
                drawHighlight(g);
                g.setColor(Theme.colorSelectedItem);
                g.setFont(selectedFont);
                // labelWidth is shared with the marquee thread, which reads it to bound the scroll.
                labelWidth=selectedFont.stringWidth(labels[depth][i]);
                if (labelWidth<screenWidth) {
                    scrolling=false;
                    g.drawString(labels[depth][i],screenWidth/2,drawY+1,Graphics.HCENTER | Graphics.TOP);
                } else {
                    scrolling=true;
                    g.drawString(labels[depth][i],labelOffset,drawY+1,Graphics.LEFT | Graphics.TOP);
                }
                drawY+=itemHeight;
            } else {
                g.setColor(Theme.colorItem);
                g.setFont(plainFont);
                g.drawString(labels[depth][i],screenWidth/2,drawY+1,Graphics.HCENTER | Graphics.TOP);
                drawY+=itemHeight;
            }
        }
        // Restores the origin so Theme.drawFrame draws in screen coordinates.
        g.translate(0,-headerOffset);
    }
    
    
    /**
     * Names and targets come from the same resource in the same order, so labels[depth][i] pairs
     * with targets[depth][i].
     */
    private void loadMenu() {
        if (currentFile.toLowerCase().endsWith(".al")) {
            labels[depth]=ResourceLoader.readNames(currentFile);
            targets[depth]=ResourceLoader.readValues(currentFile);
        }
    }
    
    /**
     * At the root it nulls thread to end the marquee loop and shows MainMenu. Otherwise it pops a
     * level: currentFile becomes the file of the level now shown, and the remembered row is
     * selected at its unscrolled position with firstVisible back at 0.
     */
    private void goBack() {
        if (currentFile.equals("main.al")||depth==0) {
            thread=null;
            Main.midlet.dsp.setCurrent(new MainMenu(background));
        } else {
            depth--;
            if (depth>0)
                currentFile=targets[depth-1][selections[depth-1]];
            if (depth==0)
                currentFile="main.al";
            scrollOffset=selections[depth]*itemHeight;
            selectedIndex=selections[depth];
            firstVisible=0;
        }
    }
    
    private void openItem(int fileIndex) {
        if (targets[depth][fileIndex].toLowerCase().endsWith(".al")) {
            currentFile=targets[depth][fileIndex];
            // Saved before depth grows, so goBack and paint find it at selections[depth-1].
            selections[depth]=fileIndex;
            depth++;
            loadMenu();
            selectedIndex=0;
            firstVisible=0;
            scrollOffset=0;
        } else {
            TextViewer tv=new TextViewer(background);
            tv.open(targets[depth][fileIndex], this, labels[depth][fileIndex]);
            Main.midlet.dsp.setCurrent(tv);
        }
    }
    
    public final void keyPressed(int key) {
        // Any key restarts the marquee from offset 0, moving left.
        labelOffset=0;
        scrollingLeft=true;
        int gameKey=getGameAction(key);
        // Select and FIRE both call openItem; a key that is both opens once, as FIRE.
        if (key==KeyCodes.select && gameKey!=Canvas.FIRE) openItem(selectedIndex);
        if (key==KeyCodes.backLeft || key==KeyCodes.backRight || key==KEY_NUM0) goBack();
        
        switch (gameKey) {
            case UP:
            case LEFT:{
                moveUp(); break;
            }
            case DOWN:
            case RIGHT:{
                moveDown(); break;
            }
            case Canvas.FIRE:
            {
                openItem(selectedIndex);
                break;
            }
            default: {break;}
        }
        switch (key) {
            case KEY_POUND: {
                // Toggles full screen on this canvas and the splash canvas, then refreshes the
                // cached sizes here and in Theme, which places its bars from them.
                fullScreen = !fullScreen;
                setFullScreenMode(fullScreen);
                Main.midlet.cnv.setFullScreenMode(fullScreen);
                screenWidth=getWidth();screenHeight=getHeight();
                Theme.screenWidth=screenWidth;
                Theme.screenHeight=screenHeight;
                break;
            }
            default: {break;}
        }
        repaint();
    }
    
    public final void keyRepeated(int key) {
        keyPressed(key);
    }
    
    /**
     * Per-channel interpolation gives the start colour on row 0 and the end colour on row
     * itemHeight-1. With itemHeight 14 and red going from 220 to 117, row 0 is
     * 220+(-103)(-13)/13-103=220 and row 13 is 220+0-103=117. Each row first gets a full-width
     * line in the channels' average, then a coloured line centred on the screen that widens by 2j.
     */
    private void drawHighlight(Graphics g) {
        int startr=ColorUtil.channel(Theme.colorGradientStart, 'r');
        int endr=ColorUtil.channel(Theme.colorGradientEnd, 'r');
        int startg=ColorUtil.channel(Theme.colorGradientStart, 'g');
        int endg=ColorUtil.channel(Theme.colorGradientEnd, 'g');
        int startb=ColorUtil.channel(Theme.colorGradientStart, 'b');
        int endb=ColorUtil.channel(Theme.colorGradientEnd, 'b');
        int c;
        int textWidth = selectedFont.stringWidth(labels[depth][selectedIndex])+1;
        for (int j=0; j<itemHeight; j++)
            for (int i=textWidth; i<textWidth+(itemHeight/2); i++)
            {
                int cb=startb+(endb-startb)*(j-itemHeight+1)/(itemHeight-1)+(endb-startb);
                int cg=startg+(endg-startg)*(j-itemHeight+1)/(itemHeight-1)+(endg-startg);
                int cr=startr+(endr-startr)*(j-itemHeight+1)/(itemHeight-1)+(endr-startr);
                c=(cb+cg+cr)/3;
                g.setColor(c,c,c);
                g.drawLine(0, drawY+1+j, screenWidth, drawY+1+j);
                g.setColor(cr,cg,cb);
                g.drawLine(screenWidth/2-i/2-j,drawY+1+j,screenWidth/2+i/2+j,drawY+1+j);
            }
    }
    
    /**
     * Wraps from the last item to the top. Past the window's row count minus 3, it moves the
     * highlight until it nears the bottom and then scrolls the list instead. For example,
     * screenHeight 320, headerOffset 16 and itemHeight 14 give a threshold of 288/14-3=17, and
     * scrolling starts once scrollOffset is 266.
     */
    private void moveDown() {
        if (labels[depth].length>0) {
            if (selectedIndex==labels[depth].length-1) {
                scrollOffset=0;
                selectedIndex=0;
                firstVisible=0;
            } else {
                if (selectedIndex>(screenHeight-(2*headerOffset))/itemHeight-3) {
                    if (scrollOffset>=screenHeight-(2*headerOffset)-(2*itemHeight))
                    {firstVisible+=1;selectedIndex+=1;}
                    else {scrollOffset+=itemHeight;selectedIndex+=1;}
                } else {
                    scrollOffset+=itemHeight;selectedIndex+=1;
                }
            }
        }
    }
    
    /**
     * Wraps from the top to the last item, scrolling a long list so that it ends near the bottom.
     * For example, 30 items and 20 rows give firstVisible 11 and scrollOffset (29-11)*14=252.
     * Otherwise a highlight on the top row scrolls the list up one, and any other highlight moves
     * up a row.
     */
    private void moveUp() {
        if (labels[depth].length>0) {
            if (selectedIndex==0) {
                selectedIndex=labels[depth].length-1;
                if (labels[depth].length>(screenHeight-(2*headerOffset))/itemHeight) {
                    firstVisible=labels[depth].length-((screenHeight-(2*headerOffset))/itemHeight)+1;
                    scrollOffset=((labels[depth].length-1)-firstVisible)*itemHeight;
                } else scrollOffset=(labels[depth].length-1)*itemHeight;
            } else {
                if (scrollOffset==0 && selectedIndex>0)
                {firstVisible-=1;selectedIndex-=1;}
                else
                {
                    if (scrollOffset>0) {scrollOffset-=itemHeight;selectedIndex-=1;}
                }
            }
        }
    }
}
