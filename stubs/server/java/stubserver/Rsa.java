// Part of the stand-in for the app's web API: the RSA encoding of the access-token answer, with the public half of the key
// pair made for this project (the private half is MyApplication.PRIVATE_KEY). RSA/ECB/PKCS1Padding, block-wise, base64.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

final class Rsa {
    static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDD1WiR04fI0mQq6jcQ7CbFmEeZ2CC9OLrtjXiZgVl5u4d2UL+4vDiWtAz7XC6LdA3TRdImBQ0gUsVQTdjI847+TJdnD8ygcUFqCbsOecmgTTXrnCQXfciyLKnyiuZ/GCi5sRKQ9O5rOyoBQC6vPOMjFQEIRDcDDCVn+bqpMfVDMwIDAQAB";

    static String encrypt(String text) throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        int block = (key.getModulus().bitLength() + 7) / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += block) {
            out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
