package app.binary;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

/** RTMPE: the stream that RtmpSocketConnection wraps around its socket encrypts with RC4 and reads back. */
public class RtmpeStreamCipherTest {

    @Test
    public void encryptedStreamMatchesRc4AndReadsBack() throws Exception {
        // RTMPE keys are 16 bytes (the first half of an HMAC-SHA256)
        byte[] key = Hex.bytes("0102030405060708090a0b0c0d0e0f10");
        byte[] plain = new byte[16];

        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        TransformOutputStream out = new TransformOutputStream(wire, Rc4Cipher.create(key));
        out.write(plain, 0, plain.length);
        out.flush();
        // RFC 6229's first keystream bytes for this 128-bit key
        assertArrayEquals(Hex.bytes("9ac7cc9a609d1ef7b2932899cde41b97"), wire.toByteArray());

        TransformInputStream in = new TransformInputStream(
                new ByteArrayInputStream(wire.toByteArray()), Rc4Cipher.create(key));
        byte[] back = new byte[plain.length];
        int n = 0;
        while (n < back.length) {
            n += in.read(back, n, back.length - n);
        }
        assertArrayEquals(plain, back);
    }

    private static final class Hex {
        static byte[] bytes(String hex) {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return b;
        }
    }
}
