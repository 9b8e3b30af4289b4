package com.elnoren.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the borrow machine's own code format, which is not known here. The codes a borrow
 * machine shows: a text sealed with AES (GCM, the key the MD5 of the shared
 * key text), written as URL-safe Base64 of the 12-byte nonce and the sealed bytes. The sealed
 * text begins with the time the code runs out, as 10 digits of seconds (0 for never).
 */
public class Security {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	/** The code of text; it runs out expiry seconds from now, or never when expiry is 0. */
	public String Encode(String text, String key, int expiry) {
		long deadline = expiry > 0 ? System.currentTimeMillis() / 1000 + expiry : 0;
		try {
			byte[] nonce = new byte[12];
			new SecureRandom().nextBytes(nonce);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, nonce)
					.doFinal((String.format("%010d", deadline) + text).getBytes(UTF8));
			byte[] code = new byte[nonce.length + sealed.length];
			System.arraycopy(nonce, 0, code, 0, nonce.length);
			System.arraycopy(sealed, 0, code, nonce.length, sealed.length);
			return Base64.encodeToString(code, FLAGS);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The text of a code, or "" when the code is not one made with this key or has run out. The
	 * code carries its own deadline; expiry is the encoding side's and is not used here.
	 */
	public String Decode(String code, String key, int expiry) {
		try {
			byte[] bytes = Base64.decode(code, FLAGS);
			if (bytes.length <= 12) {
				return "";
			}
			byte[] nonce = new byte[12];
			System.arraycopy(bytes, 0, nonce, 0, 12);
			String text = new String(cipher(Cipher.DECRYPT_MODE, key, nonce).doFinal(bytes, 12, bytes.length - 12), UTF8);
			long deadline = Long.parseLong(text.substring(0, 10));
			if (deadline != 0 && deadline < System.currentTimeMillis() / 1000) {
				return "";
			}
			return text.substring(10);
		} catch (GeneralSecurityException e) {
			return "";
		} catch (IllegalArgumentException e) {
			return "";
		} catch (StringIndexOutOfBoundsException e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String key, byte[] nonce) throws GeneralSecurityException {
		byte[] secret = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(secret, "AES"), new GCMParameterSpec(128, nonce));
		return cipher;
	}
}
