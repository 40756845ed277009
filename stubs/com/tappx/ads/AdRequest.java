/* Stand-in for the ad service (not the real library): it shows no ad. */
package com.tappx.ads;

public class AdRequest {
    public enum ErrorCode { NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST }
}
