package zozostub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash the app's crypt stand-in (ZzcryptWrapper.make_crypt_ec_m) computes: MD5 of the UTF-8
 * bytes as 32 lowercase hex characters.
 */
final class Crypt {

    /** Suffix the login screen appends before the second hash (A2_LoginActivity). */
    static final String LOGIN_SALT = "YOUR_PASSWORD_SALT";
    /** Key the reset-password screen appends before the second hash (F8_4_1_ResetPwdActivity). */
    static final String RESET_KEY = "381987d375be5b533fc11198005ab02d";

    private Crypt() {
    }

    static String crypt(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the client sends as "password" for a plain password: crypt(crypt(pwd) + salt). */
    static String loginPassword(String plain) {
        return crypt(crypt(plain) + LOGIN_SALT);
    }
}
