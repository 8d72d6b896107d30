/*
 * Holds the URI and path a deletion concerns so the task's boolean result can be applied to the
 * cache service.
 */
package com.norvavio.organtunggalberkah;

/**
 * Applies the outcome of a FileDeleteTask to the service's cache entry and tells the clients.
 */
final class DeleteCallback {

    private final AudioCacheService service;
    private final String fromUri;
    private final String toPath;

    DeleteCallback(AudioCacheService service, String fromUri, String toPath) {
        this.service = service;
        this.fromUri = fromUri;
        this.toPath = toPath;
    }

    /**
     * A deleted file leaves the entry as deleteItem leaves one whose file was already gone.
     */
    void onDeleted(boolean deleted) {
        if (deleted) {
            // The entry is marked as having no file and set to READY before clients hear of the
            // deletion.
            service.setFileExists(fromUri, false);
            service.setStatus(fromUri, DownloadStatus.READY);
            service.broadcastDeleted(fromUri, toPath);
        }
        else
            service.broadcastFileError(toPath);
    }
}
