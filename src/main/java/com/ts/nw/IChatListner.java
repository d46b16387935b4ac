package com.ts.nw;

/**
 * Gets each chat message that ChatController receives, as "name: text".
 */
public interface IChatListner {
	/**
	 * Called once for each received message, with name and text already joined.
	 */
	void message(String msg);
}
