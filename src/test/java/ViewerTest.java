/*
 * Opens TextViewer screens over the main menu on texts from the jar and from a local HTTP server,
 * and checks the chosen encoding, the wrapped lines and that scrolling down and back up restores
 * the page. The menu and the server are set up once for the class, the server on a free port of
 * 127.0.0.1.
 */
import static org.junit.Assert.*;

import java.net.InetSocketAddress;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class ViewerTest {
    static HttpServer server;
    static MainMenu menu;

    @BeforeClass
    public static void start() throws Exception {
        menu=Phone.mainMenu();
        // Serves the bytes of the path's hex digits after "/".
        server=HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // For example the path /6869 gives the two bytes 'h' and 'i'; an odd trailing digit is
        // dropped by the division by two.
        server.createContext("/", exchange -> {
            String hex=exchange.getRequestURI().getPath().substring(1);
            byte[] body=new byte[hex.length()/2];
            for (int i=0; i<body.length; i++) body[i]=(byte) Integer.parseInt(hex.substring(2*i, 2*i+2), 16);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static TextViewer open(String path, String title) throws Exception {
        TextViewer viewer=new TextViewer(Image.createImage(1, 1));
        viewer.open(path, menu, title);
        // Waits up to 20 s until the new viewer is the current screen.
        Phone.until(() -> Phone.current()==viewer);
        return viewer;
    }

    static String url(byte[] body) {
        StringBuilder hex=new StringBuilder();
        // Two lowercase hex digits per byte, the form the server's handler reads back.
        for (byte b : body) hex.append(String.format("%02x", b));
        return "http://127.0.0.1:"+server.getAddress().getPort()+"/"+hex;
    }

    static String text(TextViewer viewer) throws Exception {
        StringBuilder page=new StringBuilder();
        // Slots past the last read line are null and are skipped.
        for (String line : Phone.lines(viewer)) if (line!=null) page.append(line);
        return page.toString();
    }

    @Test
    public void readsATextFromTheJarWrappedAtSpaces() throws Exception {
        TextViewer viewer=open("/txt/utf8.txt", "utf8");
        assertEquals("UTF-8", Phone.field(viewer, "encoding"));
        String[] lines=Phone.lines(viewer);
        assertEquals("\u042d\u0442\u043e\u0442 \u0442\u0435\u043a\u0441\u0442 ", lines[0].substring(0, 11));
        // Lines break at spaces: the first ends in one and the second holds more than a single
        // char.
        assertTrue(lines[0].endsWith(" ") && lines[1].length()>1);
        String file=new String(Main.class.getResourceAsStream("/txt/utf8.txt").readAllBytes(), "UTF-8");
        // Joined, the lines give the whole file, so wrapping neither drops nor adds chars.
        assertEquals(file, text(viewer));
        // A text the jar lacks opens empty.
        assertNull(Phone.lines(open("/txt/none.txt", "none"))[0]);
    }

    @Test
    public void readsATextFromAnHttpLink() throws Exception {
        TextViewer viewer=open(url("\u041c\u0438\u0440\nline two".getBytes("UTF-8")), "web");
        // The newline stays at the end of the line it closes.
        assertEquals("\u041c\u0438\u0440\n", Phone.lines(viewer)[0]);
        assertEquals("line two", Phone.lines(viewer)[1]);
    }

    @Test
    public void choosesTheEncoding() throws Exception {
        // A body that starts with the UTF-8 byte order mark.
        byte[] bom={(byte) 0xef, (byte) 0xbb, (byte) 0xbf, 'h', 'i'};
        assertEquals("UTF-8", Phone.field(open(url(bom), "t"), "encoding"));
        assertEquals("UTF-8", Phone.field(open(url("h\u043c\u0438\u0440".getBytes("UTF-8")), "t"), "encoding"));
        assertEquals("UTF-8", Phone.field(open(url("hi".getBytes()), "Some class"), "encoding"));
        // The same word in its one-byte form is read as windows-1251 and gives back the same
        // chars.
        TextViewer plain=open(url("\u041c\u0438\u0440".getBytes("windows-1251")), "t");
        assertEquals("windows-1251", Phone.field(plain, "encoding"));
        assertEquals("\u041c\u0438\u0440", Phone.lines(plain)[0]);
    }

    @Test
    public void scrollingDownThenUpGivesTheSameLines() throws Exception {
        StringBuilder rows=new StringBuilder();
        for (int i=0; i<40; i++) rows.append("\u0441\u0442\u0440\u043e\u043a\u0430 "+i+"\n");
        TextViewer viewer=open(url(rows.toString().getBytes("UTF-8")), "rows");
        String[] first=Phone.lines(viewer).clone();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(first[3], Phone.lines(viewer)[0]);
        Phone.press(Phone.UP, Phone.UP, Phone.UP);
        assertArrayEquals(first, Phone.lines(viewer));
        // RIGHT and 1, pressed on the first page, leave the lines as they were.
        Phone.press(Phone.RIGHT, Phone.KEY_NUM1);
        assertArrayEquals(first, Phone.lines(viewer));
    }
}
