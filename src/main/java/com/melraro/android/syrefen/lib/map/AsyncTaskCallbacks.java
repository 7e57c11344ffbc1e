/*
 * Two no-argument callbacks that report a task was cancelled or finished.
 */
package com.melraro.android.syrefen.lib.map;

public interface AsyncTaskCallbacks {
    public void onTaskCancelled();
    public void onTaskFinished();
}
