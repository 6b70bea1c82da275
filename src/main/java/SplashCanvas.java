import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
    private int screenWidth, screenHeight, frameDelay;
    private byte frame;
    private Thread thread;
    private Image img1; /* first splash image */
    private Image img2; /* second splash image, scaled to the screen width */
    private long lastFrameTimestamp;
    
    public SplashCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        frame=-1;
        // Milliseconds each splash frame stays before run() advances it.
        frameDelay=3000;
        try {
            img1=Image.createImage("/res/logo1.png");
            if (screenWidth==240 && screenHeight==320)
                img2=Image.createImage("/res/logo2.png");
            else
                img2=ColorUtil.scaleImage(Image.createImage("/res/logo2.png"), screenWidth, screenWidth*320/240);
        } catch (Exception e) {e.printStackTrace();}
        thread=new Thread(this);
        thread.start();
    }
    
    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (frame<2 ? frame : 2) {
            case 0: {
                g.drawImage(img1, (screenWidth/2), (screenHeight/2), Graphics.VCENTER | Graphics.HCENTER);
                break;}
            case 1: {
                g.drawImage(img2, (screenWidth/2), (screenHeight/2), Graphics.VCENTER | Graphics.HCENTER);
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
                frame++;
                repaint();
            }
        }
    }
    
    public final void keyRepeated(int key) {
    }
    
    public final void run() {
        // Busy loop with no sleep; it ends at the frame that hands over to the menu.
        while (frame<2) {
            long now=System.currentTimeMillis();
            if (now-lastFrameTimestamp>frameDelay) {
                frame++;
                lastFrameTimestamp=System.currentTimeMillis();
                repaint();
            }
        }
    }
}
