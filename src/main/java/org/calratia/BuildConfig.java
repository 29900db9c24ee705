package org.calratia;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
