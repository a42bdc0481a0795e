/*
 * Holds three brand colors parsed from hex strings into ARGB ints, and a FileProvider authority
 * built from the package name.
 */
package app.api;

import android.graphics.Color;

import app.util.AppUtils;

public class BrandConfig {
	public static int[] brandColors = {
			Color.parseColor("#ee5825"),
			Color.parseColor("#30b3e7"),
			Color.parseColor("#78be42")
	};
	public static final String fileProviderAuthority = AppUtils.getPackageName() + ".fileProvider";
}
