// Stand-in for the maker's talrinor.app.server.util library (not available here): MD5 digests.
package talrinor.app.server.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lowercase hex.
 */
public final class Md5Util {

    private Md5Util() {
    }

    /**
     * Lowercase 32-character hex MD5 of the UTF-8 bytes of prefix + data + suffix (null counts as
     * empty).
     */
    public static String md5Lower32(String prefix, String data, String suffix) {
        String text = (prefix == null ? "" : prefix) + (data == null ? "" : data)
                + (suffix == null ? "" : suffix);
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime has MD5
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder(32);
        for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16));
            hex.append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
