/*
 * One static call takes a key and a plain text and gives back Base64 ciphertext.
 */
package com.fsn.cauly.tracker.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the scode payload (the advertising id): AES/ECB/PKCS5Padding with the 16-digit key that
 * goes along as tstamp (its 16 ASCII bytes are the AES-128 key), given back as Base64 text without
 * line breaks.
 */
public class EncryptUtil {

	public static String encrypt(String key, String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes must be 16, 24 or 32 long, or init throws; a 36-byte plain text
		// pads to 48 bytes, which is 64 Base64 characters.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
