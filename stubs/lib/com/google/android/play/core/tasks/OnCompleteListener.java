// Stand-in for Play Core tasks (a store service, not rebuilt): called when a task completes.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
