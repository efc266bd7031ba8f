/*
 * Encrypts bytes with an RSA public key supplied as Base64 text of an X.509-encoded key.
 */
package com.mirafen.angel.util.crypto;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public abstract class RsaEncryptor extends CryptoBase {
    public static byte[] encryptWithPublicKey(byte[] s2Encrypt, String publicEncodedKey) throws Exception {
		  byte[] keyBytes = decodeKey(publicEncodedKey);
		  X509EncodedKeySpec ks = new X509EncodedKeySpec(keyBytes);
		  KeyFactory keyf = KeyFactory.getInstance("RSA");
		  PublicKey key = keyf.generatePublic(ks);
		  Cipher cipher = Cipher.getInstance("RSA");
		  cipher.init(Cipher.ENCRYPT_MODE, key);
		  // RSA encrypts a single block, so input longer than the key's modulus allows makes
		  // doFinal throw.
		  return cipher.doFinal(s2Encrypt);
   }


}
