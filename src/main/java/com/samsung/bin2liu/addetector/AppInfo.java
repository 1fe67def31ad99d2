/*
 * Per-app record of package, label, detected ad prefixes and timing, plus the source path and
 * excluded prefix that ad scanning reads.
 */
package com.samsung.bin2liu.addetector;

import java.util.HashSet;

public class AppInfo {
	public String packageName;
	public String appName;
	public HashSet<String> ads=new HashSet<String>();
	/**
	 * Boxed, so null until assigned.
	 */
	public Long classifyOverhead;
	
	private String srcDir;
	private String excludePack;
	
	public void setSrc(String _name)
	{
		srcDir=_name;
	}
	public String getSrc()
	{
		return srcDir;
	}
	
	public void setExclude(String _name)
	{
		excludePack=_name;
	}
	public String getExclude()
	{
		return excludePack;
	}
}
