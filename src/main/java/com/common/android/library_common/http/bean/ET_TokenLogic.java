package com.common.android.library_common.http.bean;

/**
 * Posted by the request layer when a call fails for the session or the network: the token is
 * invalid, the server could not be reached, or no token was sent.
 */
public class ET_TokenLogic {
    public static final int TASKID_TOKEN_INVALIDE = 1;
    public static final int TASKID_NETWORK_INVALIDE = 2;
    public static final int TASKID_TOKEN_LESS = 3;

    public int taskId;
    private final String errorDesc;

    public ET_TokenLogic(int taskId, String errorDesc) {
        this.taskId = taskId;
        this.errorDesc = errorDesc;
    }

    public String getErrorDesc() {
        return errorDesc;
    }
}
