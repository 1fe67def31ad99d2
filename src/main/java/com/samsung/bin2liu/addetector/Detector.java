package com.samsung.bin2liu.addetector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class Detector {
	private Context ctx;
	private List<String> adlist;

	public Detector(Context _ctx, List<String> _adlist) {
		ctx = _ctx;
		adlist = _adlist;
	}

	// get all the third-party ads information in one device
	public List<AppInfo> getAppInfos() throws IOException {
		List<AppInfo> ret = new ArrayList<>();
		// get all the installed apps
		PackageManager packagemanager = ctx.getPackageManager();
		List<PackageInfo> list = packagemanager.getInstalledPackages(0);

		for (PackageInfo pi : list) {
			// Only user-installed packages are scanned; system apps are skipped.
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				continue;

			AppInfo ai = new AppInfo();
			ai.packageName = pi.applicationInfo.packageName;
			ai.appName = pi.applicationInfo.loadLabel(packagemanager)
					.toString();
			ai.setSrc(pi.applicationInfo.sourceDir);
			ai.setExclude(mainPack(ai.packageName));
			//measure the ad extraction overhead
			long start = System.currentTimeMillis();
			getAppAds(ai);
			// Wall-clock milliseconds; the getAppInfo overloads leave this null.
			ai.classifyOverhead = System.currentTimeMillis() - start;
			
			ret.add(ai);
		}

		return ret;
	}

	// get the specific third-party ads information in one package/application
	public AppInfo getAppInfo(String packageName) throws PackageManager.NameNotFoundException, IOException {
		PackageManager packagemanager = ctx.getPackageManager();
		PackageInfo pi=packagemanager.getPackageInfo(packageName,0);
		// System apps yield null; an unknown package throws NameNotFoundException instead.
		if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
			return null;
		
		AppInfo ai = new AppInfo();
		ai.setSrc(pi.applicationInfo.sourceDir);
		ai.appName=pi.applicationInfo.loadLabel(packagemanager).toString();
		ai.packageName=pi.applicationInfo.packageName;
		ai.setExclude(mainPack(ai.packageName));
		getAppAds(ai);
		
		return ai;
	}
	
	public AppInfo getAppInfo(PackageManager pm, PackageInfo pi) throws IOException {
		
		if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
			return null;
		
		AppInfo ai = new AppInfo();
		ai.packageName = pi.applicationInfo.packageName;
		ai.appName = pi.applicationInfo.loadLabel(pm).toString();
		ai.setSrc(pi.applicationInfo.sourceDir);
		ai.setExclude(mainPack(ai.packageName));
		getAppAds(ai);

		return ai;
	}
	
	// calculate the recorded ad tags for each application
	private void getAppAds(AppInfo ai) throws IOException {
		// iterate over the class names in the app's dex file
		DexFile dexFile = new DexFile(new File(ai.getSrc()));
		String className;

		Enumeration<String> e = dexFile.entries();
		while (e.hasMoreElements()) {
			// Locale.US keeps lowercasing independent of the device locale.
			className = e.nextElement().toLowerCase(Locale.US);

			// Skips the app's own leading package and framework classes so they are never tagged
			// as ads.
			if (className.startsWith(ai.getExclude())
					|| className.startsWith("android")
					|| className.startsWith("com.android"))
				continue;

			// predict the third-party ads and record in ai (at most one new tag per class)
			for (String s : adlist) {
				if (className.startsWith(s)) {
					// A tag already recorded does not stop the loop, so a later matching entry can
					// still be added.
					if(!ai.ads.contains(s)) {
						ai.ads.add(s);
						break;
					}
				}
			}
		}
		dexFile.close();
	}
	//get the main path of the package
		private String mainPack(String opack) {
			String pack = opack.toLowerCase(Locale.US);
			String pack_set[] = pack.split("\\.");
			if (pack_set.length > 0) {
				pack = pack_set[0];
				// Keeps the first (n+1)/2 dot-separated segments, at least two where there are:
				// "com.example.app.free" (4) gives "com.example", "com.foo.bar" (3) gives
				// "com.foo", "com.foo" gives "com.foo".
				for (int j = 1; j < Math.min(pack_set.length, Math.max(2, (pack_set.length + 1) / 2)); j++) {
					pack = pack + "." + pack_set[j];
				}
				return pack;

			} else
				return pack;
		}

}
