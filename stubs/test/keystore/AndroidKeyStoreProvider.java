// Stand-in for the device's "AndroidKeyStore" JCA provider (Robolectric has none): secret keys in
// memory; KeyGenerator "AES" takes a KeyGenParameterSpec and keeps the key under its alias.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
    /**
     * Every Store instance shares this one static map. It lives only in memory for the life of the
     * JVM.
     */
    static final Map<String, Key> KEYS = new HashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1", "in-memory AndroidKeyStore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) { this.spec = (KeyGenParameterSpec) spec; }
        protected void engineInit(SecureRandom r) { throw new UnsupportedOperationException(); }
        protected void engineInit(int size, SecureRandom r) { throw new UnsupportedOperationException(); }
        /**
         * Only the key size and alias are read from the spec. The device keystore enforces the
         * spec's purposes, block modes and padding, and its keys' bytes can't be read; here none
         * of that is enforced, and the SecretKeySpec exposes its bytes.
         */
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[spec.getKeySize() / 8];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {
        public Key engineGetKey(String a, char[] pw) { return KEYS.get(a); }
        public boolean engineContainsAlias(String a) { return KEYS.containsKey(a); }
        public boolean engineIsKeyEntry(String a) { return KEYS.containsKey(a); }
        public boolean engineIsCertificateEntry(String a) { return false; }
        public void engineDeleteEntry(String a) { KEYS.remove(a); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        public int engineSize() { return KEYS.size(); }
        public void engineLoad(InputStream in, char[] pw) {}
        public void engineSetKeyEntry(String a, Key key, char[] pw, Certificate[] chain) { KEYS.put(a, key); }
        public Certificate[] engineGetCertificateChain(String a) { return null; }
        public Certificate engineGetCertificate(String a) { return null; }
        public String engineGetCertificateAlias(Certificate c) { return null; }
        public Date engineGetCreationDate(String a) { return null; }
        public void engineSetKeyEntry(String a, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
        public void engineStore(OutputStream out, char[] pw) { throw new UnsupportedOperationException(); }
    }
}
