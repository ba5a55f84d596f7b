/*
 * Manages an AES key named "biometric_key" in AndroidKeyStore that needs user authentication and
 * is invalidated when biometrics are enrolled. One call creates the key, and the other reports
 * whether it has been invalidated. The check initializes a cipher with the key and reads
 * KeyPermanentlyInvalidatedException as invalidation. A missing key or a successful init both
 * reply false, and other failures reply with an error.
 */
package com.melsabex.jotmo.utils.biometric;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class JotmoBiometric {
    MethodCall call;

    MethodChannel.Result result;

    Context context;

    /**
     * 处理方法调用
     */
    public void handle(MethodCall call, MethodChannel.Result result, Context context) {
        this.call = call;
        this.result = result;
        this.context = context;
        if (call.method.contentEquals("JotmoBiometric.invalidBiometricKey")) {
            invalidBiometricKey();
        }
        else if (call.method.contentEquals("JotmoBiometric.generateBiometricKey")) {
            generateBiometricKey();
        }
    }

    // 判断生物识别密钥是否失效
    private void invalidBiometricKey(){
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded before use, and it takes no stream or password, hence
            // null.
            keyStore.load(null);

            // A key that was never generated is reported as not invalid (false), not as an error.
            if (!keyStore.containsAlias("biometric_key")) {
                result.success(false);
                return;
            }

            SecretKey key = (SecretKey) keyStore.getKey("biometric_key", null);

            // The transformation must match the block mode and padding given at generation. A
            // mismatch would throw some other exception, which is reported through the general
            // catch as an error.
            Cipher cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/" +
                            KeyProperties.BLOCK_MODE_CBC + "/" +
                            KeyProperties.ENCRYPTION_PADDING_PKCS7
            );

            // Only initializing is needed, because invalidation shows up here as the exception. No
            // data is encrypted.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            result.success(false);

        } catch (KeyPermanentlyInvalidatedException e) {
            BiometricManager biometricManager = BiometricManager.from(context);
            int canAuthenticateResult = biometricManager.canAuthenticate(
                    BiometricManager.Authenticators.BIOMETRIC_STRONG
            );

            // When no strong biometric is enrolled now, for example after the user removed all of
            // them, the invalidated key is still reported as false.
            if (canAuthenticateResult == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                result.success(false); // 用户已删除生物识别，视为密钥有效（兼容逻辑）
                return;
            }

            // Any other canAuthenticate outcome, success included, means enrollment changed while
            // biometrics remain, so the key counts as invalid.
            result.success(true); // 生物识别变更（如指纹新增），密钥失效

        } catch (Exception e) {
            System.out.println("生物识别数据检测失败："+e.getMessage());
            result.error("ERROR", "生物识别检测失败："+e.getMessage(),null);
        }
    }

    // 生成生物识别密钥
    private void generateBiometricKey(){
        try {
            // The alias must match the one invalidBiometricKey looks up. Encrypt and decrypt
            // purposes together with CBC and PKCS7 match the cipher used there.
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(
                    "biometric_key",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
            )
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)

                    // 关键配置
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(true)
                    .build();

            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore"
            );

            keyGenerator.init(keySpec);
            // The key is stored in AndroidKeyStore under the alias. The returned SecretKey is not
            // needed here, so only success is reported.
            keyGenerator.generateKey();
            result.success(true);

        } catch (Exception e) {
            e.printStackTrace();
            result.error("ERROR", "密钥生成失败："+e.getMessage(),null);
        }
    }
}
