// Stand-in for the Chartboost ad SDK (not served here): the error kinds of a failed load.
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError { INTERNAL, NO_AD_FOUND }
}
