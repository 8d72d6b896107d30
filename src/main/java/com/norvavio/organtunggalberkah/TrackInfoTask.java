/*
 * One shared type lets a screen cancel whichever kind of lookup it started.
 */
package com.norvavio.organtunggalberkah;

/**
 * A running track info task (asset tags, remote file tags or live-stream stats). The screens
 * hold it while the progress dialog shows and cancel it when they go away; every task is an
 * AsyncTask, which supplies cancel.
 */
interface TrackInfoTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
