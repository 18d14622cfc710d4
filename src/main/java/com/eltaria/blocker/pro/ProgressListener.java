package com.eltaria.blocker.pro;

public interface ProgressListener {
	void onProgress(int progress, int total);
	void onCompleted();
}
