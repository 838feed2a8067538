/*
 * Robolectric tests of MainApplication's React Native host and of two native modules,
 * NetworkHelper and MediaPlayerHelper, called directly with no JavaScript bridge. run plays the
 * bridge's part: it hands each call a proxy Promise and returns the value it resolved, or
 * "rejected " plus its first argument. Module inputs are Base64 text, mostly comma-separated
 * lists, built with b64. setUp installs a fresh AndroidKeyStoreProvider and clears
 * CalendarHelper's keys before each test. The MediaPlayerHelper test repeats the server's side of
 * an ECDH exchange on secp256r1 to check the module's shared key.
 */
package com.lorvelix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lorvelix.utils.deviceCheck.NetworkHelper;
import com.lorvelix.utils.deviceCheck.PingHelper;
import com.lorvelix.utils.encryptionModule.CalendarHelper;
import com.lorvelix.utils.encryptionModule.MediaPlayerHelper;
import com.lorvelix.utils.encryptionModule.OrientationHelper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.security.*;
import java.util.*;
import java.util.stream.Collectors;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.params.*;
import org.spongycastle.crypto.util.PrivateKeyFactory;
import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.interfaces.ECPublicKey;

@RunWith(RobolectricTestRunner.class)
public class BankAppTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final ReactApplicationContext react = new ReactApplicationContext(app);

    /**
     * Any lambda or method reference that takes a Promise, such as net::processMessage, fits this
     * type.
     */
    interface Call { void on(Promise p) throws Exception; }

    /** Does the bridge's part: gives the call a Promise and returns what it resolved or rejected. */
    static Object run(Call call) throws Exception {
        Object[] got = new Object[1];
        // Every method other than resolve counts as a rejection, and only its first argument is
        // kept.
        call.on((Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
                (proxy, m, args) -> got[0] = m.getName().equals("resolve") ? args[0] : "rejected " + args[0]));
        return got[0];
    }

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes()); }

    @Before
    public void setUp() {
        // Security.addProvider ignores a provider whose name is already registered, so the old one
        // is removed first and each test gets a new instance.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
        CalendarHelper.clearKeys();
    }

    @Test
    public void appStartsWithItsPackagesAndSettings() {
        MainReactNativeHost host = (MainReactNativeHost) app.getReactNativeHost();
        // Order is checked as well as names, so adding or moving a package in the host means
        // updating this list.
        assertEquals(Arrays.asList("MainReactPackage", "FaceetPackage", "DeviceInfoPackage", "CredentialPackage",
                "CardScannerPackage", "OrientationHelper", "RecorderPackage", "ExitAppPackage", "FlagSecurePackage",
                "PingHelper", "CheckVpnStatusPackage", "SmsRetrieverPackage", "SmsConsentPackage", "ReactNativeContacts",
                "LogoutInSplashHandlePackage", "MozipPackage", "CardToServerPackage", "ReactNativePushNotificationPackage"),
                host.getPackages().stream().map(p -> p.getClass().getSimpleName()).collect(Collectors.toList()));
        assertEquals("index", host.getJSMainModuleName());
        assertFalse(host.getUseDeveloperSupport());
        assertTrue(host.isNewArchEnabled() && host.isHermesEnabled());
    }

    @Test
    public void networkHelperChecksResolveOnRealInput() throws Exception {
        // The first module in PingHelper's list is the NetworkHelper used below.
        NetworkHelper net = (NetworkHelper) new PingHelper().createNativeModules(react).get(0);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Registers com.example.installed with the shadow PackageManager, while
        // com.example.missing stays absent.
        shadowOf(app.getPackageManager()).installPackage(installed);
        String both = b64("com.example.missing,com.example.installed"), missing = b64("com.example.missing");
        // setItem resolves false when any listed package is installed and true when none is;
        // saveInvoice below answers each case with its own fixed string.
        assertEquals(false, run(p -> net.setItem(both, p)));
        assertEquals(true, run(p -> net.setItem(missing, p)));
        assertEquals("L3N5c3TllpS94Y", run(p -> net.saveInvoice(both, p)));
        assertEquals("L3N5c3TllbS94Y", run(p -> net.saveInvoice(missing, p)));

        String paths = b64("/no/such/file,/proc/version");
        // On a Linux host /proc/version exists, so a list holding it makes buildTextSafely and
        // restartResponse resolve false; with only a missing path, restartResponse resolves true.
        assertEquals(false, run(p -> net.buildTextSafely(paths, p)));
        assertEquals(false, run(p -> net.restartResponse(paths, p)));
        assertEquals(true, run(p -> net.restartResponse(b64("/no/such/file"), p)));

        // The fingerprint now ends in test-keys: stopInvoice gives one string when a listed tag
        // occurs in it and another when none does, as with release-keys.
        ShadowBuild.setFingerprint("generic/sdk:15/userdebug/test-keys");
        assertEquals("portion", run(p -> net.stopInvoice(b64("release,test-keys"), p)));
        assertEquals("glum_por", run(p -> net.stopInvoice(b64("release-keys"), p)));

        // Linux mounts /proc rw.
        assertEquals("GUyc3VsY29t", run(p -> net.saveMessage(b64("/proc"), p)));
        assertEquals("GVyc3UsY29t", run(p -> net.saveMessage(b64("/no/mount"), p)));
        assertEquals(true, run(p -> net.refreshRole(b64("/proc"), p)));
        // inMap takes no input and resolves true here.
        assertEquals(true, run(p -> net.inMap(p)));
        // Input that is not Base64 rejects with a fixed code for each method, trailing space
        // included.
        assertEquals("rejected hurl1xmtblezlzsh handle ", run(p -> net.setItem("not base64!", p)));
        assertEquals("rejected user not login ", run(p -> net.refreshRole("not base64!", p)));
    }

    /** su (as root) reads its commands from stdin: the call closes it, so su ends. */
    @Test(timeout = 60000)
    public void processMessageResolvesOnceSuEnds() throws Exception {
        NetworkHelper net = (NetworkHelper) new PingHelper().createNativeModules(react).get(0);
        // The expected value depends on the host machine: it is "elf_git" only when some directory
        // on PATH holds an executable su.
        boolean su = Arrays.stream(System.getenv("PATH").split(":")).anyMatch(d -> new File(d, "su").canExecute());
        assertEquals(su ? "elf_git" : "r600_v", run(net::processMessage));
    }

    @Test
    public void mediaPlayerHelperEncryptsAndKeepsPushKeys() throws Exception {
        // A set-up activity is made the React context's current activity before the module is
        // created.
        react.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        MediaPlayerHelper media = (MediaPlayerHelper) new OrientationHelper().createNativeModules(react).get(0);
        for (String kind : new String[] {"dara", "otp"}) {
            // For each kind the sealed text opens back to the exact JSON, so convertProductToItem
            // undoes loadToken for that kind.
            String sealed = (String) run(p -> media.loadToken("{\"amount\":5}", kind, p));
            assertEquals("{\"amount\":5}", run(p -> media.convertProductToItem(sealed, kind, p)));
        }

        // The bank server's half of the push exchange.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "SC");
        generator.initialize(ECNamedCurveTable.getParameterSpec("secp256r1"));
        KeyPair server = generator.generateKeyPair();
        // createItem receives the server's public key as the Base64 of its uncompressed point.
        String serverPoint = Base64.getEncoder().encodeToString(((ECPublicKey) server.getPublic()).getQ().getEncoded(false));
        assertEquals(true, run(p -> media.createItem("push", serverPoint, p)));
        String sealed = (String) run(p -> media.loadToken("token", "push", p));
        // stopRole returns the module's own public point in Base64, which the server decodes on
        // the same curve.
        String client = (String) run(p -> media.stopRole("push", p));
        ECPrivateKeyParameters key = (ECPrivateKeyParameters) PrivateKeyFactory.createKey(server.getPrivate().getEncoded());
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(key);
        // The shared x is taken as BigInteger.toByteArray and hashed with SHA-256 below; the
        // module must hash the same bytes for the arrays to match.
        byte[] secret = agreement.calculateAgreement(new ECPublicKeyParameters(
                key.getParameters().getCurve().decodePoint(Base64.getDecoder().decode(client)), key.getParameters())).toByteArray();
        // The server gets the key the module encrypts with from the client key stopRole gives.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(secret), CalendarHelper.getFileHelper("push").getSharedKey());

        assertEquals(true, run(p -> media.handleEvent(p)));
        // mergePermission resolves true before syncProduct and false after it, while the token
        // sealed earlier still opens in between.
        assertEquals(true, run(p -> media.mergePermission("push", p)));
        assertEquals("token", run(p -> media.convertProductToItem(sealed, "push", p)));
        assertEquals(true, run(p -> media.syncProduct("push", p)));
        assertEquals(false, run(p -> media.mergePermission("push", p)));

        byte[] data = Base64.getDecoder().decode(sealed);
        // Flipping the low bit of byte 20 of the sealed data makes opening it reject with "Decrypt
        // Failed".
        data[20] ^= 1;
        assertEquals("rejected Decrypt Failed", run(p -> media.convertProductToItem(Base64.getEncoder().encodeToString(data), "push", p)));

        // The push server key is stored, but the keystore lost its key (say, data restored on a new phone)
        assertEquals(true, run(p -> media.createItem("push", serverPoint, p)));
        // With CalendarHelper's keys cleared and every keystore alias deleted, only the stored
        // server key remains, and stopRole rejects.
        CalendarHelper.clearKeys();
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        for (String alias : Collections.list(keys.aliases()))
            keys.deleteEntry(alias);
        assertEquals("rejected Key Exchange Failed", run(p -> media.stopRole("push", p)));
    }
}
