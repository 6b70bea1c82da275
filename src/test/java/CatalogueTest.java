import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;

public class CatalogueTest {
    /**
     * The labels of the top catalogue's two entries.
     */
    static final String UTF8="\u0422\u0435\u043a\u0441\u0442 UTF-8", MORE="\u0415\u0449\u0435 \u0442\u0435\u043a\u0441\u0442\u044b";

    @Test
    public void listsOpensNestedMenusAndTextsAndGoesBack() throws Exception {
        Phone.mainMenu();
        Phone.press(Phone.FIRE);
        MenuCanvas menu=Phone.screen(MenuCanvas.class);
        // Kept now to check at the end that the marquee thread has stopped.
        Thread marquee=(Thread) Phone.field(menu, "thread");
        String[][] labels=(String[][]) Phone.field(menu, "labels");
        // labels[0] holds the top catalogue's entries, labels[1] those of the opened one.
        assertArrayEquals(new String[] {UTF8, MORE}, labels[0]);
        // Up wraps to the last entry; the select key opens it.
        Phone.press(Phone.UP, Phone.SOFT_LEFT);
        assertEquals("more.al", menu.currentFile);
        assertEquals("\u0422\u0435\u043a\u0441\u0442 windows-1251", labels[1][0]);
        Phone.press(Phone.DOWN);
        // The second label is wider than the screen and scrolls.
        Phone.until(() -> (Integer) Phone.field(menu, "labelOffset")<0);
        Phone.press(Phone.FIRE);
        TextViewer text=Phone.viewer();
        // The viewer is titled with the selected entry's label.
        assertEquals(labels[1][1], Phone.field(text, "title"));
        assertSame(menu, text.returnTo);
        // KEY_NUM0 returns to the menu, keeping the selection on the entry just read.
        Phone.press(Phone.KEY_NUM0);
        assertSame(menu, Phone.screen(MenuCanvas.class));
        assertEquals(1, Phone.field(menu, "selectedIndex"));
        // SOFT_RIGHT goes up a level and reselects the entry that was opened.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("main.al", menu.currentFile);
        assertEquals(1, Phone.field(menu, "selectedIndex"));
        Phone.press(Phone.POUND);
        assertFalse(MenuCanvas.fullScreen);
        // CLEAR at the top level leaves for the main menu.
        Phone.press(Phone.CLEAR);
        Phone.screen(MainMenu.class);
        // Leaving for the main menu ends the label's marquee.
        Phone.until(() -> !marquee.isAlive());
    }

    @Test
    public void aSelectKeyThatAlsoGivesFireOpensOnce() throws Exception {
        Phone.mainMenu();
        Phone.press(Phone.FIRE);
        MenuCanvas menu=Phone.screen(MenuCanvas.class);
        // A phone whose left soft key is its select button, with the FIRE game action (from device
        // file version 20002 on, a button takes its function from its name).
        Vector buttons=DeviceFactory.getDevice().getButtons();
        // Put first so it is found for SOFT_LEFT; removed after the press so later key presses see
        // the usual buttons.
        buttons.add(0, new J2SEButton(20002, "SELECT", null, Phone.SOFT_LEFT, null, null, null, false));
        Phone.press(Phone.UP, Phone.SOFT_LEFT);
        buttons.remove(0);
        assertEquals("more.al", menu.currentFile);
        // No viewer: the press opened more.al, and FIRE did not open its first entry as well.
        assertSame(menu, Phone.current());
    }

    @Test
    public void entriesSplitAtTheLastDashWithCaretForDash() throws Exception {
        Phone.start();
        assertArrayEquals(new String[] {"a - b", "x-y"}, ResourceLoader.readNames("rules.al"));
        assertArrayEquals(new String[] {"c-d.al", "z"}, ResourceLoader.readValues("rules.al"));
    }
}
