package com.renmevex.config.utils;

/**
 * NOT WRITTEN ON PURPOSE. The config's decryption hides the project's own settings from a reader
 * and is not part of this build. createKey and DESDecrypt exist only so ConfigUtils compiles; both
 * throw, so ConfigUtils takes its fallback and reads META-INF/config as plain JSON.
 */
public class Secret {

	public static String createKey() throws Exception {
		throw new UnsupportedOperationException("config decryption is not part of this build");
	}

	public static String DESDecrypt(String msg, String key) throws Exception {
		throw new UnsupportedOperationException("config decryption is not part of this build");
	}
}
