/*
 * Exposes key and encryption operations to React Native JavaScript, and each method reports back
 * through the Promise it is given. loadToken, convertProductToItem and stopRole first run
 * CalendarHelper.init with the current activity and identifier. They then call
 * CameraHelper.encrypt or decrypt, or read a public key from CalendarHelper.getFileHelper. The
 * remaining methods call static CalendarHelper methods directly. The class holds no fields of its
 * own.
 */
package com.lorvelix.utils.encryptionModule;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MediaPlayerHelper extends ReactContextBaseJavaModule {

    public MediaPlayerHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds this module by the returned name, so changing it breaks every caller.
        return "MediaPlayerHelper";
    }

    /**
     * Only the caught exception types become a rejection coded "Encrypt Failed". The three
     * declared types and any unchecked exception leave the method with the promise neither
     * resolved nor rejected.
     */
    @ReactMethod
    public void loadToken(String body, String identifier, Promise promise) throws CertificateException, KeyStoreException, UnrecoverableKeyException {

        try {
            CalendarHelper keyStoreHelper = new CalendarHelper();
            // Runs before the CameraHelper call with the same identifier. If it throws one of the
            // caught types, the promise is rejected and encrypt never runs.
            keyStoreHelper.init(getCurrentActivity(), identifier);
            promise.resolve(CameraHelper.encrypt(body, identifier));
        } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            promise.reject("Encrypt Failed", e);
        }

    }

    /**
     * Follows the same steps as loadToken but calls CameraHelper.decrypt and rejects with "Decrypt
     * Failed". The same three declared types escape uncaught.
     */
    @ReactMethod
    public void convertProductToItem(String body, String identifier, Promise promise) throws CertificateException, KeyStoreException, UnrecoverableKeyException {

        try {
            CalendarHelper keyStoreHelper = new CalendarHelper();
            keyStoreHelper.init(getCurrentActivity(), identifier);
            promise.resolve(CameraHelper.decrypt(body, identifier));
        } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            promise.reject("Decrypt Failed", e);
        }

    }

    /**
     * Catches a narrower set than loadToken: InvalidKeyException and NoSuchPaddingException are
     * declared here instead, so they escape without settling the promise.
     */
    @ReactMethod
    public void stopRole(String identifier, Promise promise) throws InvalidKeyException, NoSuchPaddingException, CertificateException, KeyStoreException, UnrecoverableKeyException {

        try {
            CalendarHelper keyStoreHelper = new CalendarHelper();
            keyStoreHelper.init(getCurrentActivity(), identifier);
            // The lookup uses the same identifier just passed to init, and the promise resolves
            // with whatever getPublicKey returns.
            promise.resolve(CalendarHelper.getFileHelper(identifier).getPublicKey());
        } catch (IOException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException e) {
            promise.reject("Key Exchange Failed", e);
        }

    }

    /**
     * Because the catch takes Exception, none of the declared checked types actually escape. Every
     * failure, runtime ones included, resolves false rather than rejecting.
     */
    @ReactMethod
    public void mergePermission(String identifier, Promise promise) throws IOException, InvalidKeyException, NoSuchPaddingException, CertificateException, UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException {

        try {
            promise.resolve(CalendarHelper.loadStoredKeys(getCurrentActivity(), identifier));
        } catch (Exception e) {
            promise.resolve(false);
        }

    }

    /**
     * There is no try block here, so an exception from removeStoredKeys skips the resolve and
     * leaves the promise pending.
     */
    @ReactMethod
    public void syncProduct(String identifier, Promise promise) {

        CalendarHelper.removeStoredKeys(getCurrentActivity(), identifier);
        // Resolving true only means removeStoredKeys returned without throwing.
        promise.resolve(true);

    }

    /**
     * Resolves true once storeServerPublicKey returns. Nothing is caught, so any exception
     * propagates and the promise is never settled.
     */
    @ReactMethod
    public void createItem(String alias, String publicKeyBase64, Promise promise) throws IOException, NoSuchPaddingException, InvalidKeyException, CertificateException, KeyStoreException, NoSuchProviderException, UnrecoverableKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException {

        CalendarHelper.storeServerPublicKey(getCurrentActivity(), alias, publicKeyBase64);
        promise.resolve(true);

    }

    @ReactMethod
    public void handleEvent(Promise promise) throws IOException, NoSuchPaddingException, InvalidKeyException, CertificateException, KeyStoreException, NoSuchProviderException, UnrecoverableKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException {

        // Unlike the other key calls in this class, clearKeys takes no identifier.
        CalendarHelper.clearKeys();
        promise.resolve(true);

    }

}
