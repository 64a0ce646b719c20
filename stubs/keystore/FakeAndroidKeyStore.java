// Stand-in: an in-memory "AndroidKeyStore" JCA provider, a device facility that Robolectric lacks. The tests and the
// Robolectric start install it so the real EncryptedSharedPreferences (androidx.security) runs off a device.
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Robolectric has no "AndroidKeyStore" JCA provider, which androidx.security MasterKey / Tink's
 * AndroidKeystoreKmsClient need. This in-memory stand-in (KeyStore + AES KeyGenerator) is enough for
 * EncryptedSharedPreferences in JVM tests. Call install() before building a MasterKey.
 */
public final class FakeAndroidKeyStore {
  static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

  private FakeAndroidKeyStore() {}

  public static synchronized void install() {
    Security.removeProvider("AndroidKeyStore");
    Provider p = new Provider("AndroidKeyStore", "1.0", "in-memory AndroidKeyStore for tests") {};
    p.put("KeyStore.AndroidKeyStore", Store.class.getName());
    p.put("KeyGenerator.AES", AesGenerator.class.getName());
    Security.addProvider(p);
  }

  public static class AesGenerator extends KeyGeneratorSpi {
    private String alias;
    private int bits = 256;

    @Override protected void engineInit(SecureRandom random) {}
    @Override protected void engineInit(int keysize, SecureRandom random) { bits = keysize; }
    @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
      KeyGenParameterSpec s = (KeyGenParameterSpec) spec;
      alias = s.getKeystoreAlias();
      if (s.getKeySize() > 0) bits = s.getKeySize();
    }
    @Override protected SecretKey engineGenerateKey() {
      byte[] b = new byte[bits / 8];
      new SecureRandom().nextBytes(b);
      // The key is a plain SecretKeySpec whose bytes can be read back, whereas a key generated
      // inside the real AndroidKeyStore stays in the device keystore and gives null from
      // getEncoded.
      SecretKey k = new SecretKeySpec(b, "AES");
      if (alias != null) KEYS.put(alias, k);
      return k;
    }
  }

  public static class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    /**
     * Gives the current time on every call, not the time the entry was stored as the real
     * AndroidKeyStore does.
     */
    @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public int engineSize() { return KEYS.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(OutputStream stream, char[] password) {}
    @Override public void engineLoad(InputStream stream, char[] password) {}
    @Override public void engineLoad(KeyStore.LoadStoreParameter param) {}
  }
}
