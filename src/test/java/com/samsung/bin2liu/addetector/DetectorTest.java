/*
 * Tests Detector against packages installed in Robolectric's package manager, each backed by a
 * temporary dex that dexlib2 writes and ShadowDexFile reads back. The tests check which ad
 * prefixes get tagged, that system apps are skipped, labels and timing, lookup failures, and that
 * every opened dex is closed again.
 */
package com.samsung.bin2liu.addetector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.tools.smali.dexlib2.Opcodes;
import com.android.tools.smali.dexlib2.immutable.*;
import com.android.tools.smali.dexlib2.writer.pool.DexPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetectorTest {
	private Context ctx = RuntimeEnvironment.getApplication();
	private PackageManager pm = ctx.getPackageManager();
	/**
	 * The prefixes android, com.android and com.example are listed so the last test can show they
	 * are still left untagged.
	 */
	private Detector detector = new Detector(ctx, Arrays.asList("com.google.ads", "com.flurry", "com.example", "android", "com.android"));

	// installs an app whose dex holds the given classes
	private PackageInfo install(String pack, int flags, String... classes) throws Exception {
		List<ImmutableClassDef> defs = new ArrayList<>();
		for (String c : classes)
			defs.add(new ImmutableClassDef("L" + c.replace('.', '/') + ";", 1, "Ljava/lang/Object;", null, null, null, null, null));
		// createTempFile needs a prefix of at least three characters, which every package name
		// used here has.
		File dex = File.createTempFile(pack, ".dex");
		DexPool.writeTo(dex.getPath(), new ImmutableDexFile(Opcodes.getDefault(), defs));
		PackageInfo pi = new PackageInfo();
		pi.packageName = pack;
		ApplicationInfo app = pi.applicationInfo = new ApplicationInfo();
		app.packageName = pack;
		// With no label resource, the app name comes from nonLocalizedLabel, so the tests expect
		// "<package> app".
		app.nonLocalizedLabel = pack + " app";
		app.flags = flags;
		// sourceDir names a bare dex rather than an APK, and loadDexContainer accepts either.
		app.sourceDir = dex.getPath();
		shadowOf(pm).installPackage(pi);
		return pi;
	}

	private static HashSet<String> tags(String... ads) {
		return new HashSet<>(Arrays.asList(ads));
	}

	@Test
	public void getAppInfosScansUserAppsOnly() throws Exception {
		// Removing the running test app leaves only the packages installed below to count.
		shadowOf(pm).deletePackage(ctx.getPackageName());
		install("org.one", 0, "com.google.ads.AdView", "org.one.Main");
		install("org.two", 0, "com.flurry.Agent");
		install("org.sys", ApplicationInfo.FLAG_SYSTEM, "com.flurry.Agent");
		List<AppInfo> infos = detector.getAppInfos();
		// Only two apps are reported, because org.sys carries FLAG_SYSTEM and is dropped.
		assertEquals(2, infos.size());
		for (AppInfo ai : infos) {
			assertEquals(ai.packageName + " app", ai.appName);
			assertEquals(tags(ai.packageName.equals("org.one") ? "com.google.ads" : "com.flurry"), ai.ads);
			assertNotNull(ai.classifyOverhead);
		}
		// Zero open dex files means the scan closed every DexFile it opened.
		assertEquals(0, ShadowDexFile.open);
	}

	@Test
	public void getAppInfoByName() throws Exception {
		install("org.one", 0, "com.flurry.Agent");
		install("org.sys", ApplicationInfo.FLAG_SYSTEM, "com.flurry.Agent");
		AppInfo ai = detector.getAppInfo("org.one");
		assertEquals(tags("com.flurry"), ai.ads);
		assertNull(ai.classifyOverhead);
		// A system app yields null, whereas an unknown name throws NameNotFoundException.
		assertNull(detector.getAppInfo("org.sys"));
		assertThrows(PackageManager.NameNotFoundException.class, () -> detector.getAppInfo("org.none"));
	}

	@Test
	public void getAppInfoByPackageInfo() throws Exception {
		assertEquals(tags("com.google.ads"), detector.getAppInfo(pm, install("com.one", 0, "com.google.ads.AdView")).ads);
		assertNull(detector.getAppInfo(pm, install("org.sys", ApplicationInfo.FLAG_SYSTEM, "com.google.ads.AdView")));
	}

	@Test
	public void ownAndFrameworkClassesAreNeverTaggedAndNamesAreLowercased() throws Exception {
		install("com.example.app.free", 0, "com.example.Ads", "android.Ads", "com.android.Ads", "com.Flurry.Agent");
		// The app's own prefix com.example and the framework prefixes are skipped, and com.Flurry
		// is lowercased to match com.flurry.
		assertEquals(tags("com.flurry"), detector.getAppInfo("com.example.app.free").ads);
	}
}
