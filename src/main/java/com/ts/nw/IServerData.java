package com.ts.nw;

/**
 * Gets the link state and the data of a TiddaRestService connection.
 */
public interface IServerData {
	/**
	 * Called with true while the link is up and false when it is not.
	 */
	void status(boolean bConnected);

	void dataRecieved(String data);

	void dataRecieved(int type, String data);
}
