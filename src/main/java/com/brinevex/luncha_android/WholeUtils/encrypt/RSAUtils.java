/*
 * Decrypts base64 RSA ciphertext with a base64 PKCS#8 private key and returns the plaintext as
 * UTF-8 text.
 */
package com.brinevex.luncha_android.WholeUtils.encrypt;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 解密：私钥为 base64 的 PKCS#8，密文为 base64，RSA/ECB/PKCS1Padding 按密钥长度分块解密
 */
public class RSAUtils {

    public static String decrypt(String privateKey, String data) throws Exception {
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
        // The block size is the modulus length in bytes. A 1024-bit key gives (1024 + 7) / 8 =
        // 128.
        int block = (key.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < encrypted.length; i += block) {
            // Each block goes through its own doFinal, and the plaintexts are joined in order.
            // Example: 256 bytes of ciphertext under a 128-byte modulus are decrypted as two
            // blocks.
            out.write(cipher.doFinal(encrypted, i, Math.min(block, encrypted.length - i)));
        }
        return out.toString("UTF-8");
    }
}
