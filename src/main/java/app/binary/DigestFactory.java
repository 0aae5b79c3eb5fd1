package app.binary;

/**
 * Creates the digest used to hash a SWF for verification: HMAC-SHA256 under the player key.
 */
public final class DigestFactory {

    public static final String DEFAULT_ALGORITHM = "HmacSHA256";

    private static final byte[] PLAYER_KEY = "Genuine Adobe Flash Player 001".getBytes();

    private DigestFactory() {
    }

    public static HmacDigest createDigest(final String algorithm) {
        if (!DEFAULT_ALGORITHM.equals(algorithm)) {
            throw new IllegalArgumentException("Unsupported digest " + algorithm);
        }
        final HmacDigest digest = new HmacDigest(new Sha256Digest());
        digest.setKey(PLAYER_KEY, 0, PLAYER_KEY.length);
        return digest;
    }
}
