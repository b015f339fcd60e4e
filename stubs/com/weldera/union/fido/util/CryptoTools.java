// Stand-in for the FIDO UAF SDK's CryptoTools: an RSA private key sealed with a password
// (PBKDF2 with the alias as salt, AES-GCM) and unlocked again.
package com.weldera.union.fido.util;

import android.app.Activity;

import com.weldera.union.fido.bean.PrivateKeyResult;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoTools {
    public static byte[] sealPrivateKey(String alias, byte[] pwd, PrivateKey key) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, alias, pwd, iv).doFinal(key.getEncoded());
        byte[] data = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, data, iv.length, sealed.length);
        return data;
    }

    // path: the SDK's key table file; here the sealed key is the table value `data` itself
    public static PrivateKeyResult getPrivateKey(Activity activity, String path, String alias, byte[] pwd, byte[] data) {
        try {
            byte[] pkcs8 = cipher(Cipher.DECRYPT_MODE, alias, pwd, Arrays.copyOf(data, 12)).doFinal(data, 12, data.length - 12);
            return new PrivateKeyResult(1, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8)));
        } catch (GeneralSecurityException e) {
            return new PrivateKeyResult(0, null);
        }
    }

    private static Cipher cipher(int mode, String alias, byte[] pwd, byte[] iv) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(new String(pwd, StandardCharsets.UTF_8).toCharArray(),
                alias.getBytes(StandardCharsets.UTF_8), 10000, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
