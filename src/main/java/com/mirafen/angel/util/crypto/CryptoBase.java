package com.mirafen.angel.util.crypto;

import org.apache.commons.codec.binary.Base64;

public abstract class CryptoBase {
	/**
	 * Passes the key's default-charset bytes to Base64.decodeBase64.
	 */
	public static byte[] decodeKey(String encodedKey) throws Exception {
        return Base64.decodeBase64(encodedKey.getBytes());
    }
}
