package com.ts.social;

/**
 * Told the user's answer on personalized ads.
 */
public interface listnerConsent {
	/**
	 * True only for answer 1 and false for 2, as saveConsent maps it.
	 */
	void UserResponse(boolean bPersonalized);
}
