/*
 * Security-section entity holding one SecretKey string with a plain getter and setter.
 */
package app.com.xiaeneducation.login.object;

/**
 * 安全设定实体
 */

public class Security {
    public String getSecretKey() {
        return SecretKey;
    }

    public void setSecretKey(String secretKey) {
        SecretKey = secretKey;
    }

    private String SecretKey;
}
