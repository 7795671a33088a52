/*
 * Loads the bspatch-jni native library when the class initializes and exposes its native patch
 * routine.
 */
package com.evrerel.chinamobile.util;

public class ApkFileBsPatch {
	static
	{
		System.loadLibrary("bspatch-jni");
	}
	
	public static final native int applyPatchToOldApk(String oldApkPath,String patchPath,String newApkPath);

}
