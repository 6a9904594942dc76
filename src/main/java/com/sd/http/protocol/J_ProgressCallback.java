/*
 * Extends J_Callback with file result, failure, start and progress notifications.
 */
package com.sd.http.protocol;

import java.io.File;

public interface J_ProgressCallback<T> extends J_Callback<T> {
    void onSuccess(File file);

    void onFailed(Throwable throwable);

    <T> void onProgress(long total, long current);
    <T> void onStart(long total);
}
