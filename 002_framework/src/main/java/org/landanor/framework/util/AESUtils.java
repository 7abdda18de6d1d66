/*
 * Encrypts and decrypts byte arrays with AES, using the secret string's bytes as the key,
 * Base64-encoding the ciphertext on the way out and decoding it on the way in. Before encryption
 * the data is padded with '$' bytes to a multiple of 16. After decryption, trailing '$' bytes, up
 * to 16, are stripped. The cipher's own PKCS5 padding applies on top of this.
 */
package org.landanor.framework.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

	public static final int BLOCK_SIZE = 16;
	
	public static final byte PADDING = (byte) '$';

	public static final String ALGORITHM_NAME = "AES/ECB/PKCS5Padding";

	private Cipher cipher;
	
	private String secret;
	
	public AESUtils(String secret) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
		// init param
		this.secret = secret;
		// Created once per instance and re-initialised on every call, so calls on one instance
		// share this Cipher's state.
		cipher = Cipher.getInstance(ALGORITHM_NAME);
	}
	
	private byte[] aesEncrypt(byte[] data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		// secret.getBytes() uses the platform charset, and AES only accepts 16, 24 or 32 byte
		// keys, so any other length fails with InvalidKeyException.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret.getBytes(), "AES"));
		return cipher.doFinal(data);
	}
	
	private byte[] aesDecrypt(byte[] data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes(), "AES"));
		return cipher.doFinal(data);
	}
	
	public byte[] encrypt(byte[] data) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException {
		// Null or empty input returns null instead of ciphertext.
		if (data == null || data.length == 0) return null;
		
		// 需要先做向量的填充
		byte[] result = new byte[data.length + (BLOCK_SIZE - data.length % BLOCK_SIZE)];
		// Always adds 1 to 16 bytes: 20 bytes grow to 32 (12 padding), and 16 bytes grow to 32 (a
		// full block of '$').
		for (int index = 0; index < result.length; index++) {
			result[index] = index < data.length? data[index] : PADDING;
		}
		
		// 做加密
		return Base64.getEncoder().encode(aesEncrypt(result));
	}
	
	public byte[] decrypt(byte[] content) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException {
		if (content == null || content.length == 0) return null;
		
		// 解密
		byte[] decodedWithPadding = aesDecrypt(Base64.getDecoder().decode(content));
		
		// 计算冗余向量的长度
		int paddingLength = 0;
		// Scans at most the last 16 bytes, stopping at the first byte that is not '$'. For
		// example, 32 decrypted bytes ending in 12 '$' leave 20.
		for (int index = decodedWithPadding.length - 1; index > decodedWithPadding.length - BLOCK_SIZE - 1; index--) {
			if (decodedWithPadding[index] != PADDING) {
				break;
			}
			paddingLength++;
		}
		
		// 留下真正的获取向量的字果
		byte[] decoded = new byte[decodedWithPadding.length - paddingLength];
		System.arraycopy(decodedWithPadding, 0, decoded, 0, decoded.length);
		return decoded;
	}
}
