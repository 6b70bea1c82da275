import java.io.IOException;
import java.io.InputStream;

/*
Holds the bytes of a text stream, with a read position.
 */
public final class TextBuffer {
    // The bytes; at least three long, so the encoding check can read head[0..2].
    public byte[] head;
    public int size;
    public int offset;

    public TextBuffer(int bufferSize, InputStream is) throws IOException {
        head=new byte[Math.max(bufferSize, 3)];
        // A null stream leaves an empty buffer, size 0.
        if (is==null) return;
        int n;
        // Doubles the array whenever it fills, so every read asks for at least one byte; a read of
        // zero bytes returns 0 and never reaches -1.
        while ((n=is.read(head, size, head.length-size))!=-1) {
            size+=n;
            if (size==head.length) {
                byte[] grown=new byte[head.length*2];
                System.arraycopy(head, 0, grown, 0, size);
                head=grown;
            }
        }
        is.close();
    }

    public int available() {
        return size-offset;
    }

    // Whether the bytes occur from the read position on; the position ends after the match, or at
    // the end when there is none.
    public boolean matches(byte[] bytes) {
        // Tries each start from the read position on; bytes past size are never compared.
        for (; offset+bytes.length<=size; offset++) {
            int i=0;
            while (i<bytes.length && head[offset+i]==bytes[i]) i++;
            if (i==bytes.length) {
                offset+=i;
                return true;
            }
        }
        offset=size;
        return false;
    }

    public void seek(int position) throws IOException {
        // No range check; CharReader treats a position at or past size as the end.
        offset=position;
    }

    public int position() throws IOException {
        return offset;
    }

    public int length() throws IOException {
        return size;
    }

    public void close() throws IOException {
        // Three bytes, not none, so head[0..2] stays readable after closing.
        head=new byte[3];
        size=offset=0;
    }
}
