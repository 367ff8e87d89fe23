/*
 * Stand-in for the ad SDK's AdRequest (an outside service that is not rebuilt here): an empty
 * request that the banner stand-in takes.
 */
package com.google.ads;

public class AdRequest {
}
