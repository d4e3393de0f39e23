package com.jalreno;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
