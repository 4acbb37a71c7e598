// Stand-in for the maker's talrinor.app.server.util library (not available here): RSA keys and PKCS#1 encryption.
package talrinor.app.server.util;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with keys as Base64 strings: public keys X.509, private keys PKCS#8.
 * Line breaks and other whitespace in a key are ignored. One call handles at most one block
 * (117 bytes for a 1024-bit key).
 */
public final class RsaUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";

    private RsaUtil() {
    }

    /**
     * A new 1024-bit key pair on every call.
     */
    public static Map<String, Object> initKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY, pair.getPublic());
        keyMap.put(PRIVATE_KEY, pair.getPrivate());
        return keyMap;
    }

    /**
     * Base64 X.509 public key of a pair from initKey.
     */
    public static String getPublicKey(Map<String, Object> keyMap) {
        return Base64.getEncoder().encodeToString(((Key) keyMap.get(PUBLIC_KEY)).getEncoded());
    }

    /**
     * Base64 PKCS#8 private key of a pair from initKey.
     */
    public static String getPrivateKey(Map<String, Object> keyMap) {
        return Base64.getEncoder().encodeToString(((Key) keyMap.get(PRIVATE_KEY)).getEncoded());
    }

    public static byte[] encryptByPublicKey(byte[] data, String key) throws Exception {
        return run(Cipher.ENCRYPT_MODE, publicKey(key), data);
    }

    public static byte[] decryptByPublicKey(byte[] data, String key) throws Exception {
        return run(Cipher.DECRYPT_MODE, publicKey(key), data);
    }

    public static byte[] encryptByPrivateKey(byte[] data, String key) throws Exception {
        return run(Cipher.ENCRYPT_MODE, privateKey(key), data);
    }

    private static byte[] run(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    private static Key publicKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(key)));
    }

    private static Key privateKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decode(key)));
    }

    private static byte[] decode(String key) {
        return Base64.getMimeDecoder().decode(key);
    }
}
