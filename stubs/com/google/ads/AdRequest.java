/*
 * Stand-in for the ad service's request (com.google.ads.AdRequest): the ad service can't be had
 * here, so a request carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
