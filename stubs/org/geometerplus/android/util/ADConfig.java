package org.geometerplus.android.util;

/**
 * Stands in for the ad-configuration entry of the app's own server: one entry of the JSON array
 * the get_AD_URL server answers ({keycode, usefull, uri}). Entry 0 is the start ad, 1 the book
 * city's home page, 2 the book city's ad.
 */
public class ADConfig {

	private final boolean usefull;
	private final String uri;

	public ADConfig(String keycode, boolean usefull, String uri) {
		this.usefull = usefull;
		this.uri = uri;
	}

	public boolean getUsefull() {
		return usefull;
	}

	public String getUri() {
		return uri;
	}
}
