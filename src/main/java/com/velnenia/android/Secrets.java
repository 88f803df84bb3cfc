package com.velnenia.android;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/** Stores secrets in preferences, encrypted with a key kept in Android KeyStore. */
final class Secrets {

  private static final String STORE = "AndroidKeyStore";
  private static final String ALIAS = "velnenia.secrets";
  private static final String PREFIX = "secret.";

  private final SharedPreferences prefs;

  Secrets(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  /**
   * Static and synchronized, so two callers cannot both generate the key at once.
   */
  private static synchronized SecretKey key(boolean create) throws Exception {
    KeyStore ks = KeyStore.getInstance(STORE);
    // AndroidKeyStore must be loaded before any entry is read, even with no input stream.
    ks.load(null);
    if (ks.containsAlias(ALIAS)) {
      KeyStore.Entry entry = ks.getEntry(ALIAS, null);
      if (!(entry instanceof KeyStore.SecretKeyEntry)) throw new IllegalStateException("Key entry not readable");
      return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
    }
    // load() passes false: a freshly generated key could never decrypt older data. Throwing this
    // type makes keyUnusable() true, so the orphaned secret is deleted.
    if (!create) throw new UnrecoverableKeyException("Key missing");
    KeyGenerator gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, STORE);
    gen.init(
        new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build());
    return gen.generateKey();
  }

  /** Deletes the key, after which previously encrypted data is unrecoverable. */
  private static synchronized void dropKey() throws Exception {
    KeyStore ks = KeyStore.getInstance(STORE);
    ks.load(null);
    if (ks.containsAlias(ALIAS)) ks.deleteEntry(ALIAS);
  }

  /** True when a failed cipher operation means the stored key is no longer usable. */
  private static boolean keyUnusable(Throwable failure) {
    // The whole cause chain is searched, because providers may wrap the underlying failure.
    for (Throwable t = failure; t != null; t = t.getCause()) {
      if (t instanceof AEADBadTagException
          || t instanceof KeyPermanentlyInvalidatedException
          || t instanceof UnrecoverableKeyException) {
        return true;
      }
    }
    return false;
  }

  /** The stored secret, or null when absent or unreadable. A secret whose key is unusable is deleted. */
  String load(String name) {
    String stored = prefs.getString(PREFIX + name, null);
    if (stored == null) return null;
    try {
      byte[] blob = Base64.decode(stored, Base64.NO_WRAP);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(
          Cipher.DECRYPT_MODE,
          key(false),
          new GCMParameterSpec(128, blob, 0, 12));
      return new String(cipher.doFinal(blob, 12, blob.length - 12), StandardCharsets.UTF_8);
    } catch (Exception e) {
      // Other failures, such as bad Base64, return null but keep the stored value.
      if (keyUnusable(e)) delete(name);
      return null;
    }
  }

  /** Stores the secret, or removes it when null. A permanently unusable key is replaced and the save retried once. */
  void save(String name, String value) {
    if (value == null) {
      delete(name);
      return;
    }
    try {
      encrypt(name, value);
    } catch (Exception failure) {
      if (!keyUnusable(failure)) {
        failure.printStackTrace();
        return;
      }
      try {
        // The new key makes every other secret made under the old key unreadable; each is deleted
        // on its next load().
        dropKey();
        encrypt(name, value);
      } catch (Exception retryFailure) {
        retryFailure.printStackTrace();
      }
    }
  }

  private void encrypt(String name, String value) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, key(true));
    // The keystore picks a random IV; it is stored ahead of the ciphertext.
    byte[] iv = cipher.getIV();
    byte[] ciphertext = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
    byte[] blob = new byte[iv.length + ciphertext.length];
    System.arraycopy(iv, 0, blob, 0, iv.length);
    System.arraycopy(ciphertext, 0, blob, iv.length, ciphertext.length);
    // apply() writes to disk asynchronously; the in-memory value is visible at once.
    prefs.edit().putString(PREFIX + name, Base64.encodeToString(blob, Base64.NO_WRAP)).apply();
  }

  void delete(String name) {
    prefs.edit().remove(PREFIX + name).apply();
  }
}
