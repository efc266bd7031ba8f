package com.mirafen.angel.util.crypto;

public abstract class CryptoBase {
	/**
	 * Passes the key's default-charset bytes to f.a.a.a.b.a_2.j.
	 */
	public static byte[] decodeKey(String encodedKey) throws Exception {
        return f.a.a.a.b.a_2.j(encodedKey.getBytes());
    }
}
