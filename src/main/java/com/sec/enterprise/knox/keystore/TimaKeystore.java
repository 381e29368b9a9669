/*
 * Declares switches to enable, query and per-app enable the TIMA keystore; the constructor and
 * every method throw a RuntimeException.
 */
package com.sec.enterprise.knox.keystore;

public class TimaKeystore {

	TimaKeystore() {
		throw new RuntimeException("Stub!");
	}
	
	public boolean enableTimaKeystore(boolean enable) {
		throw new RuntimeException("Stub!");	
	}
	
	public boolean isTimaKeystoreEnabled() {
		throw new RuntimeException("Stub!");	
	}
	
	public boolean enableTimaKeystorePerApp(boolean enable){
		throw new RuntimeException("Stub!");	
	}
}
