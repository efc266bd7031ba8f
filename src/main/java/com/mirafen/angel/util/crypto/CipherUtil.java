/*
 * Produces the encrypted text a verify-code request carries by encrypting the mobile and code type
 * with a built-in public key. Any failure in encoding or encryption reaches the caller as an
 * exception.
 */
package com.mirafen.angel.util.crypto;

import org.apache.commons.codec.binary.Base64;

/**
 * Signs verify-code requests: the server decrypts the ciphertext with its private key and checks
 * that it names the same mobile and code type as the request.
 */
public class CipherUtil {
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDW5ViRQlxpSow+P1eVXv6slZSXVOJNZv9fGzdvFw7lhbRgQf/dogHVETgoRZxkVFUezCjHysuJQq5yRRrZ6zgj8/X3g+a+kb9nR6Mka5VmIanJAos/w/uKorPt7Nj8aoJEyqBKOp++BLWu9An2OpsxjujFfwchsmy6la1xQCNUowIDAQAB";

    /**
     * RSA-encrypts "mobile:type" with the server's public key, then Base64- and URL-encodes it.
     */
    public static String encrypt(String mobile, int type) throws Exception {
        // For a code type of 3 the plain text is the mobile followed by ":3".
        byte[] plain = (mobile + ":" + type).getBytes("UTF-8");
        byte[] encrypted = RsaEncryptor.encryptWithPublicKey(plain, PUBLIC_KEY);
        return UrlEncoder.encodeUrlParam(new String(Base64.encodeBase64(encrypted), "UTF-8"));
    }
}
