/*
 * Checks the two biometric-key methods on the jotmoUtils.start channel, on a device whose key
 * store DeviceKeyStore.install sets up before each test. Each call's value is read straight after
 * callFromDart returns, so these tests rely on the handler answering synchronously; a reply not
 * yet given reads as a null value and fails the assertion. The invalid-key answer is steered by
 * the ShadowBiometricManager state and by DeviceKeyStore.enrollNewBiometric. Removing the
 * AndroidKeyStore provider turns both methods into error replies.
 */
package com.melsabex.jotmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;

import io.flutter.plugin.common.BinaryMessenger;

import java.security.KeyStore;
import java.security.Security;

import keystore.DeviceKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

@RunWith(RobolectricTestRunner.class)
public class BiometricTest {
    private MainActivity main;

    @Before
    public void startOnADeviceWithAKeyStore() {
        DeviceKeyStore.install();
        // The from_custom_splash extra that Host.mainActivity adds keeps this MainActivity open
        // instead of handing off to SplashActivity, as LaunchTest shows.
        main = Host.mainActivity(new Intent()).get();
    }

    private BinaryMessenger.Reply call(String method) {
        return Host.dart(main).callFromDart("jotmoUtils.start", method, null);
    }

    @Test
    public void generateBiometricKeyMakesTheKeyInTheKeyStore() throws Exception {
        assertEquals(true, call("JotmoBiometric.generateBiometricKey").value);
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // The key is expected under the alias biometric_key in the AndroidKeyStore provider.
        assertTrue(keyStore.containsAlias("biometric_key"));
    }

    @Test
    public void keyIsInvalidOnlyAfterANewEnrollmentWhileAStrongBiometricIsEnrolled() {
        ShadowBiometricManager biometrics =
                Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // With no key made yet, the key does not count as invalid.
        assertEquals(false, call("JotmoBiometric.invalidBiometricKey").value);
        call("JotmoBiometric.generateBiometricKey");
        assertEquals(false, call("JotmoBiometric.invalidBiometricKey").value);

        DeviceKeyStore.enrollNewBiometric();
        // Enrolling a new biometric after the key was made is what turns the answer to true.
        assertEquals(true, call("JotmoBiometric.invalidBiometricKey").value);
        // The shadow answers a non-zero authenticator type as the result.
        biometrics.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        // With canAuthenticate now answering the none-enrolled error, the same invalidated key
        // reads false, so true needs a strong biometric to be enrolled.
        assertEquals(false, call("JotmoBiometric.invalidBiometricKey").value);
    }

    @Test
    public void withoutAKeyStoreBothAnswerError() {
        // With the provider gone, both methods are expected to answer error code ERROR instead of
        // a value.
        Security.removeProvider("AndroidKeyStore");
        assertEquals("ERROR", call("JotmoBiometric.generateBiometricKey").errorCode);
        assertEquals("ERROR", call("JotmoBiometric.invalidBiometricKey").errorCode);
    }
}
