/*
 * Stand-in for the Chartboost ad SDK's errors (see Chartboost). The stand-in never fails, so it
 * names no error.
 */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
	}

	public enum CBClickError {
	}
}
