/*
 * Checks licence strings with RSA signatures against a built-in public key. A licence starts with
 * an 86-character Base64 SHA256withRSA signature. When it ends in "t", the digits between the
 * signature and that final "t" are an expiry time in milliseconds. The signed message is the
 * device id and user id joined by a fixed separator, with the expiry appended when present, so
 * changing any of them breaks verification.
 */
package license.verify;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

public class LicenseVerifier {
    public static String appendSecret(String env, String secret) {
        return env + "LICENSE_SALT_PLACEHOLDER" + secret;
    }

    public static String appendSecretAndTime(String env, String secret, Long time) {
        return env + "LICENSE_SALT_PLACEHOLDER" + secret + time;
    }

    public static PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Base64 text of X.509-encoded key bytes, turned into an RSA key by loadPublicKey.
        String publicKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIuj2A0LrdG2yWcSUH9IA1O1LQypTxNTUcbd+Hl6F2YT+wQ/teY2Wt6HQGLIoCSy6Wz/3ibyjgcrC1DgTazkkokCAwEAAQ";
        return loadPublicKey(publicKey);
    }

    public static PublicKey loadPublicKey(String publicKeystring) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Flag 0 is Base64.DEFAULT.
        byte[] publicKeyBytes = Base64.decode(publicKeystring, 0);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    private static boolean verifySignature(PublicKey publicKey, String message, String signature) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        // The message is encoded with the platform default charset before hashing.
        byte[] data = message.getBytes();
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(publicKey);
        sig.update(data);
        return sig.verify(Base64.decode(signature, 0));
    }

    public static boolean isLicenseValid(PublicKey publicKey, String deviceId, String userId, String license) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {

        if (publicKey == null) {
            return false;
        }

        // Anything shorter than 86 characters cannot hold the signature prefix.
        if (deviceId == null || deviceId.isEmpty() || userId == null || userId.isEmpty() || license == null || license.length() < 86) {
            return false;
        }

        String message = appendSecret(deviceId, userId);

        // Licenses ending in "t" carry an expiry time after the 86-character signature
        if (license.endsWith("t")) {
            // A malformed expiry makes parseLong throw NumberFormatException, which leaves this
            // method.
            int remaining = daysUntilExpiry(license);
            if (remaining < 0) {
                return false;
            }

            long expiry = parseExpiryTime(license);
            // The expiry is part of the signed message, so editing the time invalidates the
            // signature.
            message = appendSecretAndTime(deviceId, userId, expiry);
        }

        String signature = license.substring(0, 86);
        return verifySignature(publicKey, message, signature);
    }

    public static int daysUntilExpiry(String license) {
        long expiry = parseExpiryTime(license);
        long now = Calendar.getInstance().getTimeInMillis();
        // Milliseconds are divided down to whole days, e.g. an expiry 259,200,000 ms ahead gives
        // 3.
        return (int) ((expiry - now) / 1000 / 60 / 60 / 24);
    }

    public static long parseExpiryTime(String license) {
        // Everything after the signature except the final "t" is parsed, e.g. 86 signature
        // characters followed by "12345t" give 12345.
        return Long.parseLong(license.substring(86, license.length() - 1));
    }
}
