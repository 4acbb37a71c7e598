/*
 * Holds the three allowed values as strings equal to their own names.
 */
package com.talrinor.wepay.kuang.model;

/**
 * Values of uiPreSignSource: where the new-card flow was started from.
 */
public final class PreSignSource {

    public static final String NONE = "NONE";
    public static final String START = "START";
    public static final String ADDNEWCARD = "ADDNEWCARD";

}
