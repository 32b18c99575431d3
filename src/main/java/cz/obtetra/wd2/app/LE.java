/*
 * Reports a fixed edition flag, which is always full here, and a fixed server address for the
 * client.
 */
package cz.obtetra.wd2.app;

public class LE {

	private static boolean fullEdition = true;
	
	public static boolean isFullEdition() {
		return LE.fullEdition;
	}
	
	public static boolean isLightEdition() {
		return !LE.fullEdition;
	}

	public static String getUrl() {
		return "http://10.0.2.2:8888/";
	}
	
}
