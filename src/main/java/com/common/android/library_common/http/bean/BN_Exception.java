package com.common.android.library_common.http.bean;

/**
 * A failed server call, with a description readable by the user.
 */
public class BN_Exception extends Exception {
    private final String errorDesc;

    public BN_Exception(String errorDesc) {
        super(errorDesc);
        this.errorDesc = errorDesc;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
