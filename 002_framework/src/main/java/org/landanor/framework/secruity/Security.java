package org.landanor.framework.secruity;

import org.landanor.framework.util.AESUtils;
import org.landanor.framework.util.DesUtils;

/**
 * provider the data security utils
 *
 */
public class Security {

	/**
	 * aes encrypt
	 * @param data the original raw data
	 * @param secret the secret key
	 * @return the encrypted data
	 * @throws Exception 
	 */
	public static byte[] encrypt(byte[] data, String secret) throws Exception {
		if (data == null) throw new Exception("data is null");
		return new AESUtils(secret).encrypt(data);
	}
	
	/**
	 * aes decrypt
	 * @param data
	 * @param secret
	 * @return
	 * @throws Exception 
	 */
	public static byte[] decrypt(byte[] data, String secret) throws Exception {
		if (data == null) throw new Exception("data is null");
		return new AESUtils(secret).decrypt(data);
	}

    /**
     * des encrypt
     * @param data
     * @param secret
     * @return
     */
    public static String encrypt(String data, String secret) throws Exception {
        if (data == null) throw new Exception("data is null");
        return new DesUtils(secret).encrypt(data);
    }

    /**
     * des decrypt
     * @param data
     * @param secret
     * @return
     */
    public static String decrypt(String data, String secret) throws Exception {
        if (data == null) throw new Exception("data is null");
        return new DesUtils(secret).decrypt(data);
    }
}
