/*
 * Both fields are encoded text; the certificate JSON can be read only after desKey is recovered
 * with RSA.
 */
package com.talrinor.wepay.kuang.model;

import java.io.Serializable;

/**
 * Reply of the certificate request.
 */
public class CertificateData implements Serializable {

    private static final long serialVersionUID = 1L;

    // 3DES key encrypted with RSA, Base64 encoded
    public String desKey;
    // CertificateInfo JSON encrypted with desKey, hex encoded
    public String certificateData;

}
