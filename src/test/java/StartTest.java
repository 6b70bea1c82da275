import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenMainMenuWithTitleAndSkin() throws Exception {
        Phone.start();
        assertTrue(Phone.current() instanceof SplashCanvas);
        assertEquals("\u041a\u0430\u0442\u0430\u043b\u043e\u0433", Main.name);
        assertEquals(0x419f62, Theme.colorTopBar);
        assertEquals(0x296321, Theme.colorItem);
        assertEquals(180, Theme.panelAlpha);
        Phone.screen(MainMenu.class);
    }
}
