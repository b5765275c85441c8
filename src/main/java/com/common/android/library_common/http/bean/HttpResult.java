package com.common.android.library_common.http.bean;

/**
 * The server's answer envelope: a code, a message and the data of type T.
 */
public class HttpResult<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
