/*
 * Declares the DLP policy API: setting and reading a config Bundle, removing DLP files, and
 * adding, removing and listing allow-list packages described by DLPPackageInfo. Every constructor
 * and method body throws a RuntimeException, so any call fails at runtime.
 */
package com.sec.enterprise.knox.dlp;

import android.os.Bundle;

import java.util.List;

public class DLPManagerPolicy {

	/**
	 * Package-private, so code outside this package cannot construct one directly.
	 */
	DLPManagerPolicy() {
		throw new RuntimeException("Stub!");
	}
	
	public boolean setDLPConfig(Bundle config) {
		throw new RuntimeException("Stub!");	
	}
	
	public boolean removeDLPFiles(boolean removeDLPGuide) {
		throw new RuntimeException("Stub!");	
	}
	
	public Bundle getDLPConfig(){
		throw new RuntimeException("Stub!");
	}
	
	public boolean addPackagesToAllowDLPWhiteList(List<DLPPackageInfo> dlpPackageInfoList){
		throw new RuntimeException("Stub!");
	}
	
	public boolean removePackagesFromAllowDLPWhiteList(List<String> dlpPackageList){
		throw new RuntimeException("Stub!");
	}
	
	public List<DLPPackageInfo> getPackagesFromAllowDLPWhiteList(){
		throw new RuntimeException("Stub!");
	}

}
