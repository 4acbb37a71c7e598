/*
 * Serializable form of the JSON held encrypted in CertificateData.certificateData.
 */
package com.talrinor.wepay.kuang.model;

import java.io.Serializable;

/**
 * The decrypted certificate. isNeedUpdate is also the JSON key.
 */
public class CertificateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isNeedUpdate;
    public String certificate;

}
