/*
 * Checks CharReader over a TextBuffer filled from bytes: each char is read forward to the 65535
 * end mark, then backward to the 65535 start mark, in UTF-8 and in the one-byte Cyrillic encoding.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class CharReaderTest {
    static CharReader reader(byte[] bytes, String encoding) throws Exception {
        // A size of 2 is raised to 3, so the 8 UTF-8 bytes of the first test make the buffer grow
        // from 3 to 6 to 12 bytes.
        return new CharReader(new TextBuffer(2, new ByteArrayInputStream(bytes)), encoding);
    }

    static void readsBothWays(CharReader r, String chars) throws Exception {
        for (int i=0; i<chars.length(); i++) assertEquals(chars.charAt(i), r.readNext());
        assertEquals(65535, r.readNext());
        for (int i=chars.length()-1; i>=0; i--) assertEquals(chars.charAt(i), r.readPrevious());
        assertEquals(65535, r.readPrevious());
    }

    @Test
    public void decodesUtf8SequencesForwardAndBack() throws Exception {
        String chars="a\u0416\u20acb\n";
        readsBothWays(reader(chars.getBytes("UTF-8"), "UTF-8"), chars);
    }

    @Test
    public void decodesOneByteCyrillicForwardAndBack() throws Exception {
        // 0xC0, 0xFF and 0xE8 plus 0x350 give U+0410, U+044F and U+0438, while 'A' stays below
        // 0xC0 and is unchanged.
        byte[] bytes={(byte) 0xc0, (byte) 0xff, 'A', (byte) 0xe8};
        readsBothWays(reader(bytes, "windows-1251"), "\u0410\u044fA\u0438");
    }
}
