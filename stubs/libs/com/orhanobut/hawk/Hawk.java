// Stand-in for Hawk 1.x (com.orhanobut.hawk.Hawk): a key-value store of any Java value. Each
// value is kept as its class name and its Parser text, encrypted when the builder asks for it.
package com.orhanobut.hawk;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class Hawk {

    private static final String TAG = "Hawk";
    private static final String SALT_KEY = "Hawk.salt";

    private static HawkBuilder settings;
    private static SecretKeySpec key;

    private Hawk() {
    }

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context);
    }

    static synchronized void build(HawkBuilder builder) {
        key = null;
        if (builder.encryptionMethod == HawkBuilder.EncryptionMethod.HIGHEST) {
            String salt = builder.storage.get(SALT_KEY);
            if (salt == null) {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
                builder.storage.put(SALT_KEY, salt);
            }
            try {
                PBEKeySpec spec = new PBEKeySpec(String.valueOf(builder.password).toCharArray(),
                        Base64.decode(salt, Base64.NO_WRAP), 1000, 256);
                byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
                key = new SecretKeySpec(secret, "AES");
            } catch (Exception e) {
                throw new IllegalStateException("Hawk cannot derive its key", e);
            }
        }
        settings = builder;
    }

    private static HawkBuilder settings() {
        if (settings == null) {
            throw new IllegalStateException("Hawk is not built. Please call build() first.");
        }
        return settings;
    }

    /** Stores value under key; a null value removes the key. */
    public static <T> boolean put(String key, T value) {
        HawkBuilder s = settings();
        if (value == null) {
            return remove(key);
        }
        String text = value.getClass().getName() + "@" + s.parser.toJson(value);
        log(s, "put " + key);
        try {
            return s.storage.put(key, encrypt(text));
        } catch (Exception e) {
            Log.e(TAG, "put " + key, e);
            return false;
        }
    }

    /** The value stored under key, or null if there is none or it cannot be read. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        HawkBuilder s = settings();
        String stored = s.storage.get(key);
        log(s, "get " + key);
        if (stored == null) {
            return null;
        }
        try {
            String text = decrypt(stored);
            int at = text.indexOf('@');
            return (T) s.parser.fromJson(text.substring(at + 1), Class.forName(text.substring(0, at)));
        } catch (Exception e) {
            Log.e(TAG, "get " + key, e);
            return null;
        }
    }

    public static boolean remove(String key) {
        HawkBuilder s = settings();
        log(s, "remove " + key);
        return s.storage.remove(key);
    }

    private static void log(HawkBuilder s, String message) {
        if (s.logLevel == LogLevel.FULL) {
            Log.d(TAG, message);
        }
    }

    private static String encrypt(String text) throws Exception {
        if (key == null) {
            return text;
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decrypt(String stored) throws Exception {
        if (key == null) {
            return stored;
        }
        byte[] in = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
