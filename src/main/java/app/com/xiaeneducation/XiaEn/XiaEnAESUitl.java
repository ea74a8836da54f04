/*
 * AES in CBC mode with PKCS5 padding, with the IV carried inside the data. Encryption draws a
 * random 16-byte IV and returns the IV followed by the ciphertext. Decryption reads the first 16
 * bytes as the IV and the rest as ciphertext. The Base64 entry points decode their inputs and then
 * delegate to the byte-array methods. The key must be a valid AES key length (16, 24 or 32 bytes),
 * or cipher.init throws.
 */
package app.com.xiaeneducation.XiaEn;

import com.quanozo.util.encryption.Base64Decoder;
import com.quanozo.util.encryption.Base64Encoder;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class XiaEnAESUitl {
    private static final String cipherTransformation = "AES/CBC/PKCS5Padding";
    private static final String aesEncryptionAlgorithm = "AES";

    private static final String characterEncoding = "UTF-8";

    public static byte[] decryptBase64EncodedWithManagedIV(String base64EncodedString, String base64EncodedKeyString) throws Exception {
        byte[] base64EncodedData = Base64Decoder.decodeToBytes(base64EncodedString);
        byte[] key = Base64Decoder.decodeToBytes(base64EncodedKeyString);
        return decryptWithManagedIV(base64EncodedData, key);
    }

    public static byte[] decryptWithManagedIV(byte[] encryptedPackageBytes,
                                              byte[] key) throws Exception {
        // If the package is shorter than 16 bytes, the second copyOfRange throws
        // IllegalArgumentException because its start index is past its end.
        byte[] iv = Arrays.copyOfRange(encryptedPackageBytes, 0, 16);
        byte[] encryptedBytes = Arrays.copyOfRange(encryptedPackageBytes,
                16, encryptedPackageBytes.length);
        return decrypt(encryptedBytes, key, iv);
    }

    public static byte[] decrypt(byte[] encryptedBytes, byte[] keyBytes,
                                 byte[] rbgIV) throws Exception {
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        SecretKeySpec key = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
        Base64Encoder.encode(rbgIV);
        IvParameterSpec ivSpec = new IvParameterSpec(rbgIV);
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        return cipher.doFinal(encryptedBytes);
    }

    public static byte[] encryptBase64EncodedWithManagedIV(String plainText, String base64EncodedKeyString) throws Exception {
        byte[] key = Base64Decoder.decodeToBytes(base64EncodedKeyString);
        // getBytes() here uses the platform default charset.
        byte[] plainBytes = plainText.getBytes();
        // Only the key is Base64-decoded; the returned package is raw bytes, not Base64 text.
        return encryptWithManagedIV(plainBytes, key);
    }

    public static byte[] encryptWithManagedIV(byte[] plainBytes, byte[] key) throws Exception {
        // A fresh random IV on each call makes the same plaintext encrypt to different bytes.
        byte[] iv = new byte[16];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(iv);
        return encrypt(plainBytes, key, iv);
    }

    public static byte[] encrypt(byte[] plainTextBytes, byte[] keyBytes,
                                 byte[] rbgIV) throws Exception {
        Cipher cipher = Cipher.getInstance(cipherTransformation);
        SecretKeySpec key = new SecretKeySpec(keyBytes, aesEncryptionAlgorithm);
        IvParameterSpec ivSpec = new IvParameterSpec(rbgIV);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        byte[] encryptedMessage = cipher.doFinal(plainTextBytes);
        // Output is the IV followed by the ciphertext. For example, a 16-byte IV and a 5-byte
        // plaintext padded to 16 bytes give 32 bytes. decryptWithManagedIV expects exactly this
        // layout.
        ByteBuffer byteBuffer = ByteBuffer.allocate(rbgIV.length + encryptedMessage.length);
        byteBuffer.put(rbgIV);
        byteBuffer.put(encryptedMessage);
        return byteBuffer.array();
    }
}
