// Stand-in for the Google consent library (not served here): the user's answer on ads.
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
