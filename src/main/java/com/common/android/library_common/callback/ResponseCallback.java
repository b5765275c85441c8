package com.common.android.library_common.callback;

import android.content.Context;

import com.common.android.library_common.http.bean.BN_Exception;

/**
 * Result of a server call, delivered on the main thread: onSuccess with the unwrapped data, or onFailure.
 */
public abstract class ResponseCallback<T> {
    protected final Context context;

    public ResponseCallback(Context context) {
        this.context = context;
    }

    protected abstract void onSuccess(T data);

    protected abstract void onFailure(BN_Exception exception);

    /** Called by the request layer (app.HttpApiBase) on the main thread. */
    public final void deliverSuccess(T data) {
        onSuccess(data);
    }

    /** Called by the request layer (app.HttpApiBase) on the main thread. */
    public final void deliverFailure(BN_Exception exception) {
        onFailure(exception);
    }
}
