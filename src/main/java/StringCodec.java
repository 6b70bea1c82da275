import java.io.UnsupportedEncodingException;

/*
Turns strings into bytes of a given encoding.
 */
public final class StringCodec {
    /**
     * Throws UnsupportedEncodingException for an encoding the platform lacks.
     */
    public static byte[] encode(String s, String encoding) throws UnsupportedEncodingException {
        return s.getBytes(encoding);
    }
}
