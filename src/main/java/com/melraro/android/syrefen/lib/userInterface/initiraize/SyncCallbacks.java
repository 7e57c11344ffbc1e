/*
 * Callbacks for reporting a message, completion, or failure with its exception.
 */
package com.melraro.android.syrefen.lib.userInterface.initiraize;

public interface SyncCallbacks {
    void showToast(String message);
    void onComplete();
    void onFail(Exception e);
}
