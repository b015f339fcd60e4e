/*
 * Wraps a named SharedPreferences file so that every value passes through AES-GCM on the way in
 * and out, while keys, contains, clear and listeners go straight to the wrapped file. getInstance
 * loads the shared AES key, or makes and stores it on first use, and pairs it with the named file.
 * All typed getters read through getString and parse the decrypted text, and all typed puts format
 * their value as text and go through putString, which encrypts at put time. The editor only
 * forwards commit and apply, since its values are already ciphertext.
 */
package com.cylelor.utilities.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A SharedPreferences file whose values are stored AES-GCM encrypted, as Base64 of IV + ciphertext;
 * the keys stay plain. Numbers and booleans are stored as their text. The AES key is made once per
 * installation and kept by this class in a private preferences file of its own.
 */
public class EncryptedSharedPreferences implements SharedPreferences {

    /**
     * One key file serves every name passed to getInstance, so all encrypted files of the app
     * share a single AES key stored under "aes".
     */
    private static final String KEY_FILE = "encrypted_preferences_key";
    /**
     * GCM nonce length in bytes; encrypt writes the nonce as the first 12 bytes of the stored
     * value and decrypt reads it back from the same offset, so both must use this value.
     */
    private static final int IV_LENGTH = 12;

    private final SharedPreferences prefs;
    private final SecretKey key;

    private EncryptedSharedPreferences(SharedPreferences prefs, SecretKey key) {
        this.prefs = prefs;
        this.key = key;
    }

    /**
     * Synchronized so that two first calls cannot each generate a key, where the later write would
     * replace the key the earlier caller already encrypts with.
     */
    public static synchronized SharedPreferences getInstance(Context context, String name) {
        SharedPreferences keyFile = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String stored = keyFile.getString("aes", null);
        byte[] raw;
        if (stored == null) {
            // 16 random bytes give an AES-128 key.
            raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            // commit writes the key to disk synchronously before any value is encrypted with it.
            keyFile.edit().putString("aes", Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
        } else {
            raw = Base64.decode(stored, Base64.NO_WRAP);
        }
        // A new wrapper is built on each call, and the key is read back from the key file each
        // time.
        return new EncryptedSharedPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE),
                new SecretKeySpec(raw, "AES"));
    }

    /**
     * For a package named a.b the file is "a.b_encrypted_preferences".
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return getInstance(context, context.getPackageName() + "_encrypted_preferences");
    }

    /**
     * A fresh random IV is drawn for each call, so the same value stored twice gives different
     * text; for the 5-byte value "hello" the stored bytes are 12 of IV, 5 of ciphertext and 16 of
     * tag, 33 in all, which Base64 turns into 44 characters.
     */
    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // The SharedPreferences methods declare no checked exceptions, so failures are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first 12 bytes are taken as the IV and the rest as ciphertext plus tag; doFinal checks
     * the tag, so changed text or a different key raises AEADBadTagException, which ends here as
     * IllegalStateException.
     */
    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Map<String, ?> getAll() {
        // Every entry comes back as a decrypted String, including those stored through putInt or
        // putBoolean; a stored value that is not a String fails the cast.
        Map<String, String> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            all.put(entry.getKey(), decrypt((String) entry.getValue()));
        }
        return all;
    }

    @Override
    public String getString(String k, String defValue) {
        // null is passed to the wrapped file so that a missing key can be told from a stored one;
        // defValue is returned as given and is never decrypted.
        String stored = prefs.getString(k, null);
        return stored == null ? defValue : decrypt(stored);
    }

    @Override
    public Set<String> getStringSet(String k, Set<String> defValues) {
        // Throws on every call, whatever the key.
        throw new UnsupportedOperationException("string sets are not stored encrypted");
    }

    @Override
    public int getInt(String k, int defValue) {
        // The decrypted text is parsed, so a key written with another type can throw: "1.5" from
        // putFloat raises NumberFormatException here.
        String value = getString(k, null);
        return value == null ? defValue : Integer.parseInt(value);
    }

    @Override
    public long getLong(String k, long defValue) {
        String value = getString(k, null);
        return value == null ? defValue : Long.parseLong(value);
    }

    @Override
    public float getFloat(String k, float defValue) {
        String value = getString(k, null);
        return value == null ? defValue : Float.parseFloat(value);
    }

    @Override
    public boolean getBoolean(String k, boolean defValue) {
        String value = getString(k, null);
        // parseBoolean is true only for "true" in any case, so any other stored text gives false
        // and not defValue.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    @Override
    public boolean contains(String k) {
        // Checks the plain key in the wrapped file without decrypting anything.
        return prefs.contains(k);
    }

    @Override
    public SharedPreferences.Editor edit() {
        // Each call wraps a new editor of the underlying file.
        return new EncryptedEditor(prefs.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // The listener is called with the wrapped file, so a value read from that argument is
        // still ciphertext.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private class EncryptedEditor implements SharedPreferences.Editor {

        private final SharedPreferences.Editor editor;

        EncryptedEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public SharedPreferences.Editor putString(String k, String value) {
            // As in SharedPreferences, a null value removes the key.
            if (value == null) {
                editor.remove(k);
            } else {
                // Encrypted now, so the pending edit already holds the stored form.
                editor.putString(k, encrypt(value));
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putStringSet(String k, Set<String> values) {
            throw new UnsupportedOperationException("string sets are not stored encrypted");
        }

        @Override
        public SharedPreferences.Editor putInt(String k, int value) {
            // Stored as decimal text, such as "42", which getInt parses back.
            return putString(k, String.valueOf(value));
        }

        @Override
        public SharedPreferences.Editor putLong(String k, long value) {
            return putString(k, String.valueOf(value));
        }

        @Override
        public SharedPreferences.Editor putFloat(String k, float value) {
            // 1.5f is stored as "1.5", and Float.parseFloat reads back the same float.
            return putString(k, String.valueOf(value));
        }

        @Override
        public SharedPreferences.Editor putBoolean(String k, boolean value) {
            return putString(k, String.valueOf(value));
        }

        @Override
        public SharedPreferences.Editor remove(String k) {
            editor.remove(k);
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            // As in SharedPreferences, commit or apply runs the clear before this editor's puts,
            // whatever order they were called in.
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // Returns the wrapped editor's result.
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
