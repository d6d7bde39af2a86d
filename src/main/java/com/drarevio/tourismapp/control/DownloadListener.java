/*
 * Callbacks that a download reports through: total length at start, progress, result file,
 * failure, pause, resume and cancel.
 */
package com.drarevio.tourismapp.control;

import java.io.File;

public interface DownloadListener {
    void onStart(int fileLength);
    void onProgress(int currentLength);
    void onSuccess(File file);
    void onFail();
    void onPause();
    void onResume();
    void onCancel();
}
