/*
 * Checks whether fingerprint sign-in can run and starts a scan. The checks are hardware, enrolled
 * fingerprints and a secure lock screen. When a check fails it stores a message key in a static
 * field that every instance shares; each check first clears it to "". A scan creates an AES
 * keystore key that needs user authentication, wraps an encrypting cipher bound to it in a
 * CryptoObject, and passes this object to the system as its callback. System results come back
 * through the overridden callbacks, which forward failure and success to the registered listener.
 * detectFingerPrint runs the instance check first, because that check assigns fingerprintManager.
 */
package com.obnobex.notediaryapplication;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@TargetApi(value = 23)
public class FingerPrintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    /**
     * The alias under which generateKey stores the key and generateCipher reads it back; both
     * steps must use the same value.
     */
    private String ENCRYPTION_KEY_NAME = "notedairy";
    private FingerprintManager.CryptoObject cryptoObject;
    private CancellationSignal cancellationSignal;
    /**
     * Null until the first check runs, "" after a passing check, otherwise the key of the first
     * failed check.
     */
    public static String FingerPrintErrorMessage = null;
    private FingerPrintAutheticationCallback fingerPrintAutheticationCallback;

    public static String getFingerPrintErrorMessage() {
        return FingerPrintErrorMessage;
    }

    public static void setFingerPrintErrorMessage(final String errorMessage) {
        FingerPrintErrorMessage = errorMessage;
    }


    /**
     * Order matters: generateCipher reads the key that generateKey just stored. If either step
     * throws, the exception is dropped and cryptoObject keeps whatever it held before.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void init() {
        try {
            generateKey();
            Cipher cipher = generateCipher();
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
        } catch (FingerprintException e) {
        }
    }

    public void setFingerPrintCallback(final FingerPrintAutheticationCallback fingerPrintAutheticationCallback) {
        this.fingerPrintAutheticationCallback = fingerPrintAutheticationCallback;
    }

    /**
     * Reduces system results to two outcomes, with no error or help details.
     */
    public interface FingerPrintAutheticationCallback {
        void onAuthenticationFailed();
        void onAuthenticationSucceeded();
    }

    public FingerPrintHandler(Context context) {
        this.context = context;
    }

    /**
     * The listener is stored before the checks. If a check fails or the permission is not granted,
     * authenticate is never called and the listener hears nothing. Each call makes a new
     * CancellationSignal.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void detectFingerPrint(FingerPrintHandler.FingerPrintAutheticationCallback callback) {
        this.fingerPrintAutheticationCallback = callback;
        if (checkFingerPrintAuthenicationAvailable()) {
            init();
            cancellationSignal = new CancellationSignal();
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
            }
        }

    }

    /**
     * Checks run in a fixed order and the first failure decides the message, so no enrolled
     * fingerprints plus no secure lock screen reports only the enrollment key. A SecurityException
     * from these calls is printed and falls through to return true.
     */
    public boolean checkFingerPrintAuthenicationAvailable() {
        setFingerPrintErrorMessage("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager =
                    (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager =
                    (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            try {
                // A device without the fingerprint feature may give no manager at all.
                if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                    setFingerPrintErrorMessage("msg_fingerprint_error_device_lower_version");
                    return false;
                } else if (fingerprintManager.hasEnrolledFingerprints() == false) {
                    setFingerPrintErrorMessage("msg_fingerprint_error_fingerprint_configure");
                    return false;
                } else if (!keyguardManager.isKeyguardSecure()) {
                    setFingerPrintErrorMessage("msg_fingerprint_error_lock_screen_not_enabled");
                    return false;
                }
            } catch(SecurityException se) {
                se.printStackTrace();
            }
            return true;
        } else {
            // Same effect as setFingerPrintErrorMessage.
            FingerPrintErrorMessage = "msg_fingerprint_error_device_lower_version";
        }
        return false;
    }

    /**
     * Static variant using the support-library compat manager, with the same order and messages.
     * It does not assign fingerprintManager, so it cannot stand in for the instance check before
     * detectFingerPrint.
     */
    public static boolean checkIsFingerPrintScannerAvailable(Context context) {
        setFingerPrintErrorMessage("");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyguardManager mKeyguardManager =
                    (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            FingerprintManagerCompat mFingerprintManager = FingerprintManagerCompat.from(context);
            try {
                if (!mFingerprintManager.isHardwareDetected()) {
                    setFingerPrintErrorMessage("msg_fingerprint_error_device_lower_version");
                    return false;
                } else if (mFingerprintManager.hasEnrolledFingerprints() == false) {
                    setFingerPrintErrorMessage("msg_fingerprint_error_fingerprint_configure");
                    return false;
                } else if (!mKeyguardManager.isKeyguardSecure()) {
                    setFingerPrintErrorMessage("msg_fingerprint_error_lock_screen_not_enabled");
                    return false;
                }
            } catch(SecurityException se) {
                se.printStackTrace();
            }
            return true;
        } else {
            FingerPrintErrorMessage = "msg_fingerprint_error_device_lower_version";
        }
        return false;
    }

    /**
     * The keystore type and the generator provider both come from the same string resource. The
     * key is AES, CBC with PKCS7 padding, for encrypt and decrypt. Because it requires user
     * authentication, the key only works through the fingerprint-authenticated CryptoObject.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void generateKey() throws FingerprintException {
        try {
            keyStore = KeyStore.getInstance(context.getString(R.string.msg_android_key_store));
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    context.getString(R.string.msg_android_key_store));

            // A KeyStore instance must be loaded before getKey in generateCipher can read from it.
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder(ENCRYPTION_KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException
                | CertificateException | IOException exception) {
            exception.printStackTrace();
            throw new FingerprintException(exception);
        }
    }

    /**
     * Requires keyStore from generateKey. The transformation joins the constants as
     * "AES/CBC/PKCS7Padding", which matches the key's spec.
     */
    private Cipher generateCipher() throws FingerprintException {
        try {
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The null password is passed as is to the keystore for this alias.
            SecretKey key = (SecretKey) keyStore.getKey(
                    ENCRYPTION_KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher;
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | UnrecoverableKeyException | KeyStoreException exception) {
            exception.printStackTrace();
            throw new FingerprintException(exception);
        }
    }

    /**
     * Left empty, so errors such as lockout or cancellation do not reach the registered listener.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

    }

    /**
     * Called for a fingerprint that was read but not recognised; the listener is optional.
     */
    @Override
    public void onAuthenticationFailed() {
        if (fingerPrintAutheticationCallback != null) {
            fingerPrintAutheticationCallback.onAuthenticationFailed();
        }
    }

    /**
     * The result and its CryptoObject are not passed on; the listener only learns that a match
     * happened.
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (fingerPrintAutheticationCallback != null) {
            fingerPrintAutheticationCallback.onAuthenticationSucceeded();
        }
    }

    /**
     * Wraps the checked keystore and cipher exceptions, so generateKey and generateCipher each
     * declare a single type, which init catches.
     */
    private class FingerprintException extends Exception {
        public FingerprintException(Exception e) {
            super(e);
        }
    }
    public interface OnSelectionListerner {
        void onPositiveCallback();
        void onCancelCallback();
    }
}
