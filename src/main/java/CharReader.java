import java.io.IOException;

/*
Reads the chars of a TextBuffer both ways from its read position, in UTF-8 or in the one-byte
Cyrillic encoding; 65535 marks either end.
 */
public final class CharReader {
    private TextBuffer buffer;
    private boolean utf8;

    public CharReader(TextBuffer buffer, String encoding) {
        this.buffer=buffer;
        utf8=encoding.equals("UTF-8");
    }

    public char readNext() throws IOException {
        if (buffer.offset>=buffer.size) return 65535;
        int c=buffer.head[buffer.offset++]&0xff;
        if (!utf8) {
            // As ResourceLoader.readText: 0xC0..0xFF are U+0410..U+044F.
            if (c>=0xc0) c+=0x350;
        } else if (c>=0xc0) {
            // The lead byte tells how many continuation bytes follow, six bits each.
            int more=c>=0xf0 ? 3 : c>=0xe0 ? 2 : 1;
            // Keeps the lead byte's payload bits: 0xE2 has two continuation bytes, 0x3f>>2 is
            // 0x0F, leaving 0x02.
            c&=0x3f>>more;
            // Stops at the end or at a byte that is not a continuation, so a cut-off sequence
            // gives the bits read so far.
            for (; more>0 && buffer.offset<buffer.size && (buffer.head[buffer.offset]&0xc0)==0x80; more--)
                c=(c<<6)|(buffer.head[buffer.offset++]&0x3f);
        }
        return (char)c;
    }

    public char readPrevious() throws IOException {
        if (buffer.offset<=0) return 65535;
        int start=buffer.offset-1;
        // Back over continuation bytes to the first byte of the sequence.
        if (utf8)
            while (start>0 && start>buffer.offset-4 && (buffer.head[start]&0xc0)==0x80) start--;
        buffer.offset=start;
        char c=readNext();
        // readNext moved past the char; leaving the position at its first byte lets repeated calls
        // walk backward.
        buffer.offset=start;
        return c;
    }
}
