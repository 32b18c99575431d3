package cz.obtetra.wd2;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
