/*
 * Extracts a certificate's encoded public key bytes, so keys can be compared byte for byte.
 */
package com.talrinor.wepay.util;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public final class CertificateUtils {

    /**
     * Reads an X.509 certificate (PEM or DER) and returns its public key encoding, which
     * PinnedSocketFactory compares with the server's.
     */
    public static byte[] generateCertificate(InputStream in) throws CertificateException {
        // Reads one certificate; malformed input throws CertificateException.
        return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey().getEncoded();
    }
}
