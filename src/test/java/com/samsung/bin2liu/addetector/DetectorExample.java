/*
 * Installs each APK named in the comma-separated apks system property into Robolectric's package
 * manager, then prints every app's label, package, matched ad prefixes from the comma-separated
 * ads property, and classification time.
 */
package com.samsung.bin2liu.addetector;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

// scans the APKs in -Dapks for the ad packages in -Dads, Robolectric playing the device
@RunWith(RobolectricTestRunner.class)
public class DetectorExample {
	@Test
	public void scan() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowPackageManager device = shadowOf(ctx.getPackageManager());
		// the running app has no APK to scan
		device.deletePackage(ctx.getPackageName());
		// Both properties must be set, because an unset one makes getProperty return null and
		// split then throws.
		for (String apk : System.getProperty("apks").split(",")) {
			PackageInfo pi = ctx.getPackageManager().getPackageArchiveInfo(apk, 0);
			// The parsed archive info carries no install path, so sourceDir is pointed at the APK
			// itself, the file whose classes the scan reads.
			pi.applicationInfo.sourceDir = apk;
			device.installPackage(pi);
		}
		// getAppInfos reports user apps only, so system packages never appear in this output.
		for (AppInfo ai : new Detector(ctx, Arrays.asList(System.getProperty("ads").split(","))).getAppInfos())
			System.out.println(ai.appName + " " + ai.packageName + " " + ai.ads + " " + ai.classifyOverhead + " ms");
	}
}
