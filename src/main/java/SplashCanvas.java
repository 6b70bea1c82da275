import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
    private int scrW, scrH, timer;
    private byte fr;
    private Thread t;
    private Image img1; /* first splash image */
    private Image img2; /* second splash image, scaled to the screen width */
    private long lastFrameTimestamp;
    
    public SplashCanvas() {
        setFullScreenMode(true);
        scrW = getWidth();
        scrH = getHeight();
        fr=-1;
        // Milliseconds each splash frame stays before run() advances it.
        timer=3000;
        try {
            img1=Image.createImage("/res/logo1.png");
            if (scrW==240 && scrH==320)
                img2=Image.createImage("/res/logo2.png");
            else
                img2=ColorUtil.scaleImage(Image.createImage("/res/logo2.png"), scrW, scrW*320/240);
        } catch (Exception e) {e.printStackTrace();}
        t=new Thread(this);
        t.start();
    }
    
    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, scrW, scrH);
        switch (fr<2 ? fr : 2) {
            case 0: {
                g.drawImage(img1, (scrW/2), (scrH/2), Graphics.VCENTER | Graphics.HCENTER);
                break;}
            case 1: {
                g.drawImage(img2, (scrW/2), (scrH/2), Graphics.VCENTER | Graphics.HCENTER);
                break;}
            // Frame 2 hands over to the menu; it is reached either by the timer or by FIRE,
            // whichever comes first, and a count past 2 that no paint saw hands over too.
            case 2: {
                // Free memory before the menu is built
                System.gc();
                Main.midlet.dsp.setCurrent(new MainMenu(ColorUtil.prepareBackground(img2)));
            }
        }
        lastFrameTimestamp=System.currentTimeMillis();
    }
    
    public final void keyPressed(int key) {
        int gameKey=getGameAction(key);
        switch (gameKey) {
            case FIRE:
            {
                // Resetting the timestamp makes a FIRE press restart the full delay for the next
                // frame.
                lastFrameTimestamp=System.currentTimeMillis();
                fr++;
                repaint();
            }
        }
    }
    
    public final void keyRepeated(int key) {
    }
    
    public final void run() {
        // Busy loop with no sleep; it ends once fr reaches the frame that hands over to the menu.
        while (fr<2) {
            long i=System.currentTimeMillis();
            if (i-lastFrameTimestamp>timer) {
                fr++;
                lastFrameTimestamp=System.currentTimeMillis();
                repaint();
            }
        }
    }
}
