package com.novoda.imageloader.core;

import android.content.Context;

/** Stand-in for novoda ImageLoader's LoaderSettings: the one setting the app gives, built by SettingsBuilder. */
public class LoaderSettings {
	boolean disconnectOnEveryCall;

	public static class SettingsBuilder {
		private final LoaderSettings settings = new LoaderSettings();

		public SettingsBuilder withDisconnectOnEveryCall(boolean disconnect) {
			settings.disconnectOnEveryCall = disconnect;
			return this;
		}

		public LoaderSettings build(Context c) {
			return settings;
		}
	}
}
