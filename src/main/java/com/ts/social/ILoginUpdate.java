package com.ts.social;

/**
 * Told by LoginForm how a login or signup ended.
 */
public interface ILoginUpdate {
	/**
	 * LoginForm calls this only on success, so bValid is then always true.
	 */
	void updateUserPassword(boolean bValid, String pid);
}
