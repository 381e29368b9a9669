/*
 * Pairs an AppIdentity with an extras Bundle as public fields; both constructors throw a
 * RuntimeException when called.
 */
package com.sec.enterprise.knox.dlp;

import android.os.Bundle;

import com.sec.enterprise.AppIdentity;

public class DLPPackageInfo {

	public DLPPackageInfo(AppIdentity appIdentity, Bundle extras) {
		throw new RuntimeException("Stub!");
	}
	
	public DLPPackageInfo() {
		throw new RuntimeException("Stub!");
	}
	
	public AppIdentity appIdentity;
	
	public Bundle extras;
}
