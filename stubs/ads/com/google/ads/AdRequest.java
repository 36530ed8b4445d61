// Stand-in for the ad SDK (com.google.ads): a request carries nothing, since no ad service is asked.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		/**
		 * Only NO_FILL here; the SDK's ErrorCode has other codes too.
		 */
		NO_FILL
	}
}
