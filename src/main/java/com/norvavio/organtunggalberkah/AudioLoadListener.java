/*
 * Receives the outcome of one metadata fetch; onMetadata is reached on failure too, so it is the
 * place to finish handling.
 */
package com.norvavio.organtunggalberkah;

/**
 * Told the result of a MetadataFetchTask. A failed fetch first reports onError, then hands
 * StreamMetadata.empty() to onMetadata.
 */
interface AudioLoadListener {
	void onMetadata(StreamMetadata metadata);

	/**
	 * @param url the stream URL the task was executed with
	 * @param errorCode one of MetadataFetchTask's ERROR_ codes
	 */
	void onError(String url, int errorCode);
}
