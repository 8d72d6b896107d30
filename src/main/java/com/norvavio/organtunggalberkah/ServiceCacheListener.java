/*
 * Adapts the cache's callback to AudioCacheService.broadcastStatusChange. The path and status pass
 * through unchanged, on whatever thread the cache calls from.
 */
package com.norvavio.organtunggalberkah;

/**
 * Passes each status change of the service's cache on to the service's clients.
 */
final class ServiceCacheListener implements CacheEventListener {

    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChange(String path, DownloadStatus status) {
        service.broadcastStatusChange(path, status);
    }
}
