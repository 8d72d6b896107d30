/*
 * Wraps File.delete in an AsyncTask so the result comes back on the UI thread through
 * DeleteCallback.
 */
package com.norvavio.organtunggalberkah;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the UI thread and tells the callback whether it is gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used; false from File.delete becomes a file error broadcast in
        // the callback.
        return Boolean.valueOf(new File(paths[0]).delete());
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted.booleanValue());
    }
}
