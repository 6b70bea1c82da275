import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {
    @Test
    public void movesWithWrapOpensHelpAndAboutAndExits() throws Exception {
        MainMenu menu=Phone.mainMenu();
        // DOWN moves from the first item to Help.
        Phone.press(Phone.DOWN, Phone.FIRE);
        TextViewer help=Phone.viewer();
        assertEquals("\u041f\u043e\u043c\u043e\u0449\u044c", Phone.field(help, "title"));
        assertSame(menu, help.returnTo);
        // SOFT_RIGHT leaves the viewer for the menu it was opened from.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.screen(MainMenu.class);
        // Up from Help to the first item, then round to Exit and up to About.
        Phone.press(Phone.UP, Phone.UP, Phone.LEFT, Phone.FIRE);
        TextViewer about=Phone.viewer();
        assertEquals("\u041e \u043d\u0430\u0441", Phone.field(about, "title"));
        // KEY_NUM0 also leaves the viewer.
        Phone.press(Phone.KEY_NUM0);
        Phone.screen(MainMenu.class);
        // The MIDlet still runs before Exit is chosen.
        assertNotNull(MIDletBridge.getMIDletContext(Main.midlet));
        // From About down to Exit, round to the first item and back up to Exit.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.UP, Phone.FIRE);
        // Exit destroys the MIDlet, so its context goes.
        Phone.until(() -> MIDletBridge.getMIDletContext(Main.midlet)==null);
    }
}
