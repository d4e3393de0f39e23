package com.google.ads;

/** Stand-in for the AdMob SDK's ad request (com.google.ads.AdRequest): carries nothing. */
public class AdRequest {
}
