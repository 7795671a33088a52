/*
 * Checks a SHA1withRSA signature over the UTF-8 bytes of the content, using a public key given as
 * Base64 X.509 data.
 */
package com.talterex.pay.sdk.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 支付宝回复的验签：用支付宝公钥（Base64）验证 SHA1withRSA 签名。
 */
public class Rsa {

	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			// Any failure, such as a malformed key, bad Base64 or null content, returns false, so
			// a caller cannot tell an error apart from a signature that does not match.
			return false;
		}
	}
}
