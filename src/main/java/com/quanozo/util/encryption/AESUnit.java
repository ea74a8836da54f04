/*
 * Encrypts and decrypts byte arrays, Base64 text and files with AES/CBC/PKCS5Padding under a
 * 128-bit key that getRawKey derives from a seed string. Each operation rebuilds the key and a
 * fresh Cipher with a zero-filled IV one block long, so the formats mix freely under the same
 * seed: a file written by encryptionFile decrypts with decrypt or descryption. The file methods
 * open and close their own streams, while enscryption and descryption hand an open stream to the
 * caller.
 */
package com.quanozo.util.encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密，解密
 * 注意：无论是加密还是解密、传入的密文和密钥必须一致
 */
public class AESUnit {
    private static final String AES = "AES";
    private static final String SHA1PRNG = "SHA1PRNG";
    private static final String CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
    private static final String HEX = "0123456789ABCDEF";

    /**
     * 根据种子生成密匙
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {

        KeyGenerator keyGenerator = KeyGenerator.getInstance(AES);
        // The generator is seeded before it produces any output, so its bytes are fixed by the
        // seed and KeyGenerator draws the same key on every call with that seed; decryption
        // depends on this.
        SecureRandom secureRandom = SecureRandom.getInstance(SHA1PRNG);
        secureRandom.setSeed(seed);
        keyGenerator.init(128, secureRandom);
        byte[] raw = keyGenerator.generateKey().getEncoded();
        return raw;
    }

    /**
     * 字节加密
     * @param seed  加密种子
     * @param cleartext 明文
     * @return 密文
     */
    public static byte[] encrypt(String seed, byte[] cleartext) throws Exception {

        // getBytes uses the platform default charset, so both sides must share it for one seed to
        // give one key.
        byte[] rawKey = getRawKey(seed.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, AES);

        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        // PKCS5 padding always adds bytes up to a whole block: 20 bytes in give 32 out, and an
        // empty array gives 16.
        byte[] result = cipher.doFinal(cleartext);
        return result;
    }

    /**
     * 字节解密
     */
    public static byte[] decrypt(String seed, byte[] encrypted) throws Exception {

        byte[] rawKey = getRawKey(seed.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, AES);

        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        byte[] result = cipher.doFinal(encrypted);
        return result;
    }

    /**
     * 加密
     */
    public static String encryptAndBase64(String seed, String cleartext) throws Exception {

        byte[] result = encrypt(seed, cleartext.getBytes());
        return Base64Encoder.encode(result);
    }

    /**
     * 解密
     */
    public static String decryptFromBase64(String seed, String encrypted) throws Exception {

        // Reverses encryptAndBase64; the plaintext bytes become a String in the default charset.
        byte[] enc = Base64Decoder.decodeToBytes(encrypted);
        byte[] result = decrypt(seed, enc);
        return new String(result);
    }

    /**
     * 文件加密
     * @param sourceFilePath 源文件路径
     * @param encryptionFilePath 加密的存储文件
     */
    public static void encryptionFile(String seed, String sourceFilePath, String encryptionFilePath) throws Exception {
        int inputSize = 1024;
        byte[] buffer = new byte[inputSize];
        FileInputStream fis;
        byte[] encryptedBlock;
        int i;
        byte[] rawKey = getRawKey(seed.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, AES);
        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        fis = new FileInputStream(new File(sourceFilePath));
        FileOutputStream fos = new FileOutputStream(new File(encryptionFilePath));
        // update carries the cipher state between calls, so the 1024-byte chunking does not change
        // the result: a 1000-byte file gets 992 bytes from update and 16 from doFinal, 1008 in
        // all, the same as encrypt on the whole file.
        while ((i = fis.read(buffer)) != -1) {
            encryptedBlock = cipher.update(buffer, 0, i);
            fos.write(encryptedBlock);
            fos.flush();
        }
        // Writes the last partial block with its padding; an empty source file still yields one
        // 16-byte block.
        fos.write(cipher.doFinal());
        fos.flush();
        fis.close();
        fos.close();
    }

    /**
     * 文件解密
     * @param encryptedFilePath 加密的文件
     * @param outputFilePath 解密后的存储文件路径
     */
    public static void descryptionFile(String seed, String encryptedFilePath, String outputFilePath) throws Exception {
        int inputSize = 5 * 1024;
        byte[] buffer = new byte[inputSize];
        FileInputStream fis;
        byte[] decryptedBlock;
        int i;
        byte[] rawKey = getRawKey(seed.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, AES);
        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        fis = new FileInputStream(new File(encryptedFilePath));
        FileOutputStream fos = new FileOutputStream(new File(outputFilePath));
        while ((i = fis.read(buffer)) != -1) {
            // update may hold back the last block, because only doFinal can check and strip the
            // padding; the 1008-byte file above decrypts back to its 1000 bytes.
            decryptedBlock = cipher.update(buffer, 0, i);
            fos.write(decryptedBlock);
            fos.flush();
        }
        fos.write(cipher.doFinal());
        fos.flush();
        fis.close();
        fos.close();
    }

    /**
     * 对文件加密输出（OuputStream）
     *
     * @param seed     加密种子
     * @param filePath 加密文件的存储文件
     * @return OuputStream 可以多次对流对其赋值
     */
    public static OutputStream enscryption(String seed, String filePath) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, AES);

        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));                        // 初始化加密
        // The caller owns this stream and must close it: close runs doFinal and writes the padded
        // last block, without which the file ends one block short.
        return new CipherOutputStream(new FileOutputStream(filePath), cipher);
    }

    /**
     * 对文件解密输出（InputStream）
     *
     * @param seed     加密种子
     * @param filePath 加密文件的路径
     * @return InputStream
     */
    public static InputStream descryption(String seed, String filePath) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes());
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, AES);

        Cipher cipher = Cipher.getInstance(CBC_PKCS5_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));                        // 初始化解密
        InputStream fis = new FileInputStream(new File(filePath));
        // Decrypts as the caller reads; closing the returned stream also closes the file.
        return new CipherInputStream(fis, cipher);
    }
}
