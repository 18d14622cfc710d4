/*
 * Callback that receives progress as a tab index and tick count, then one completion signal.
 */
package com.eltaria.blocker.pro;

public interface ProgressListener {
	void onProgress(int tabIndex, int tickedCount);
	void onCompleted();
}
