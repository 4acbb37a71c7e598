// Stand-in for the maker's talrinor.app.server.util library (not available here): 3DES encryption to and from hex.
package talrinor.app.server.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESede/ECB/PKCS5Padding of UTF-8 text, the ciphertext written as hex.
 */
public final class Des3Util {
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    /**
     * The shared 24-byte key.
     */
    public static final byte[] DEFAULT_KEY = "WePaySdkDefaultDes3Key24".getBytes(StandardCharsets.US_ASCII);

    private Des3Util() {
    }

    /**
     * Encrypts plain with the 24-byte key; the result is lowercase hex.
     */
    public static String encrypt2HexString(byte[] key, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16));
            hex.append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    /**
     * Decrypts hex (either case) with the 24-byte key. Returns null when that fails.
     */
    public static String decrypt4HexString(byte[] key, String hex) {
        try {
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                int high = Character.digit(hex.charAt(2 * i), 16);
                int low = Character.digit(hex.charAt(2 * i + 1), 16);
                if (high < 0 || low < 0) {
                    return null;
                }
                data[i] = (byte) ((high << 4) | low);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
