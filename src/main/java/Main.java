/*
 * MIDlet entry point that stores itself in the static midlet field, through which other classes
 * reach its display and splash canvas. On start it reads the application name and the skin before
 * showing the splash canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public Display dsp;
    public static Main midlet;
    public static String name;
    public SplashCanvas cnv;
    
    public Main() {
        midlet=this;
        cnv = new SplashCanvas();
        cnv.setFullScreenMode(true);
    }
    
    public void startApp() {
        name = ResourceLoader.readText(this.getClass().getResourceAsStream("/xml/name.ini"));
        if (name == null) {
            name = "Default";
        }
        // xml/skin.ini is the resource what defines application's color palette.
        ResourceLoader.loadSkin("/xml/skin.ini");
        dsp=Display.getDisplay(this);
        dsp.setCurrent(cnv);
    }
    
    public void pauseApp() {
        
    }
    
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
