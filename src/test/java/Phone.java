import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/*
The MIDlet started as the host starts it, in MicroEmulator's headless mode inside the test's JVM,
and keys sent the way the keypad sends them.
 */
final class Phone {
    /**
     * The same codes as KeyCodes; KEY_NUM0, KEY_NUM1 and POUND are the codes of '0', '1' and '#'.
     */
    static final int SOFT_LEFT=-6, SOFT_RIGHT=-7, FIRE=-5, UP=-1, DOWN=-2, LEFT=-3, RIGHT=-4, KEY_NUM0=48, KEY_NUM1=49, POUND=35, CLEAR=-8;

    static void start() throws Exception {
        // The system class loader makes the MIDlet's classes the ones these tests load, so
        // Main.midlet is the running instance.
        Headless.main(new String[] {"--usesystemclassloader", "Main"});
        // Waits until the MIDlet has its display and a first screen.
        until(() -> Main.midlet!=null && Main.midlet.dsp!=null && current()!=null);
    }

    // Presses and releases each key on the emulator's event thread, then waits for it to be handled.
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            // Held, since a key that ends the MIDlet drops its display access.
            DisplayAccess display=MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(key);
            display.keyReleased(key);
            CountDownLatch done=new CountDownLatch(1);
            // The key is handled before the first call, the repaint it asks for before the second.
            Main.midlet.dsp.callSerially(() -> Main.midlet.dsp.callSerially(done::countDown));
            // A timeout here is not reported; callers check the outcome with until.
            done.await(5, TimeUnit.SECONDS);
        }
    }

    static Displayable current() {
        return Main.midlet.dsp.getCurrent();
    }

    static <T> T screen(Class<T> type) throws Exception {
        until(() -> type.isInstance(current()));
        return type.cast(current());
    }

    // The viewer made current, once its first page is read and its loading thread has ended.
    static TextViewer viewer() throws Exception {
        TextViewer viewer=screen(TextViewer.class);
        // No stack frame in TextViewer$1 in any thread means the loading thread has returned.
        until(() -> lines(viewer)[0]!=null && Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().equals("TextViewer$1")));
        return viewer;
    }

    static String[] lines(TextViewer viewer) throws Exception {
        return (String[]) field(viewer, "lines");
    }

    // FIRE skips the splash's frames up to the third, which opens the main menu.
    static MainMenu mainMenu() throws Exception {
        start();
        SplashCanvas splash=screen(SplashCanvas.class);
        while ((Byte) field(splash, "frame")<2) press(FIRE);
        return screen(MainMenu.class);
    }

    interface Condition { boolean holds() throws Exception; }

    static void until(Condition c) throws Exception {
        // Fails after 20 s, checking every 20 ms.
        long end=System.currentTimeMillis()+20000;
        while (!c.holds()) {
            if (System.currentTimeMillis()>end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, not its superclasses.
        Field f=o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
