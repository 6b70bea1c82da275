/*
 * Starts the MIDlet headless and checks that the splash comes first, the values start-up puts in
 * Main and Theme, and the main menu that follows; then that two FIRE presses queued before a
 * repaint still reach the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void splashThenMainMenuWithTitleAndSkin() throws Exception {
        Phone.start();
        assertTrue(Phone.current() instanceof SplashCanvas);
        assertEquals("\u041a\u0430\u0442\u0430\u043b\u043e\u0433", Main.name);
        assertEquals(0x419f62, Theme.colorTopBar);
        assertEquals(0x296321, Theme.colorItem);
        assertEquals(180, Theme.panelAlpha);
        // No key is pressed here, yet the main menu comes within the 20 s wait.
        Phone.screen(MainMenu.class);
    }

    @Test
    public void fireTwiceBeforeAPaintStillOpensTheMainMenu() throws Exception {
        Phone.start();
        SplashCanvas splash=Phone.screen(SplashCanvas.class);
        while ((Byte) Phone.field(splash, "frame")<1) Phone.press(Phone.FIRE);
        // Both key events are queued ahead of the repaint that the first asks for.
        Main.midlet.dsp.callSerially(() -> {
            // Only keyPressed is sent, twice in one event-thread task.
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.FIRE);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.FIRE);
        });
        Phone.screen(MainMenu.class);
    }
}
