/*
 * Encrypts and decrypts text with DES using a key built once in the constructor. encrypt turns
 * UTF-8 bytes into cipher bytes and then Base64 text, and decrypt reverses those steps. Both
 * methods share one Cipher instance and re-initialise it on each call, so calls on one instance
 * must not overlap.
 */
package org.landanor.framework.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtils {

	private Cipher cipher;

	private SecretKey key;

	/**
	 * @param secret the key: DES takes its first 8 bytes (UTF-8), so it must have at least 8
	 */
	public DesUtils(String secret) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException {
		// init param
		key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(secret.getBytes(StandardCharsets.UTF_8)));
		// With PKCS5 padding in ECB mode, the output is the input rounded up to the next 8-byte
		// block: 12 bytes give 16, and 8 bytes also give 16 because a full padding block is added.
		cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
	}

	public String encrypt(String data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		// Re-initialised on every call because the shared cipher may have last been set to
		// decrypt.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Text that is not valid Base64 makes the decoder throw IllegalArgumentException; the
		// wrong key usually ends in BadPaddingException.
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
	}
}
