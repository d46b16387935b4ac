package com.ts.social;

/**
 * Told when a rewarded video has been watched to the end.
 */
public interface listnerCompleted {
	/**
	 * No arguments: only the completion itself is reported.
	 */
	void onAdEnd();
}
