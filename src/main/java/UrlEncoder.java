import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public class UrlEncoder {

    static BitSet safeChars;

    static {
        // Codes set here are copied through unchanged. BitSet.get returns false past its size, so
        // any char above 255 is always escaped.
        safeChars = new BitSet(256);
        int i;
        for (i = 'a'; i <= 'z'; i++) safeChars.set(i);
        for (i = 'A'; i <= 'Z'; i++) safeChars.set(i);
        for (i = '0'; i <= '9'; i++) safeChars.set(i);
        safeChars.set(' '); // leave space char in so we can change it later
        safeChars.set('-');
        safeChars.set('_');
        safeChars.set('.');
        safeChars.set('*');
    }

    private UrlEncoder() {
    }

    /**
     * Translates a string into <code>x-www-form-urlencoded</code>
     * format. The given encoding is used to obtain bytes for unsafe
     * characters, and each byte is written as the escape character
     * followed by two uppercase hex digits.
     *
     * @param   s       <code>String</code> to be translated.
     * @param   enc     name of the character encoding; the platform default is used if it is not supported.
     * @param   escape  character written before each encoded byte.
     * @return  the translated <code>String</code>.
     */
    public static String encode(String s, String enc, char escape) {
        StringBuffer out = new StringBuffer(s.length());
        // Holds the encoded bytes of one char at a time; it is reset after each char so
        // toByteArray never mixes two chars.
        ByteArrayOutputStream buf = new ByteArrayOutputStream(10);
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(buf, enc);
        } catch (UnsupportedEncodingException ex) {
            // fall back to the default encoding
            writer = new OutputStreamWriter(buf);

        }

        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);

            if (safeChars.get(c)) {
                // space goes out as '+'
                c = c == ' ' ? '+' : c;
                out.append((char) c);
            } else {
                try {
                    // get the encoded bytes of the character
                    writer.write(c);
                    // Without the flush the writer may keep the bytes in its own buffer, and buf
                    // would still be empty.
                    writer.flush();
                } catch (IOException e) {
                    // On a write failure the char is dropped from the output, and any partial
                    // bytes are cleared.
                    buf.reset();
                    continue;
                }
                byte[] ba = buf.toByteArray();
                for (int j = 0; j < ba.length; j++) {
                    out.append(escape);
                    // The mask is needed because bytes are signed. Byte 0xE9 (-23): -23 >> 4 & 0xF
                    // = 14 gives 'e', which becomes 'E'; 0xE9 & 0xF = 9. With '%' the result is
                    // "%E9".
                    char ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of
                    // the hex value if ch is a letter.
                    ch = Character.isLetter(ch) ? (char) (ch - 'a' + 'A') : ch;
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xF, 16);
                    ch = Character.isLetter(ch) ? (char) (ch - 'a' + 'A') : ch;
                    out.append(ch);
                }
                buf.reset();
            }
        }
        return out.toString();
    }
}
