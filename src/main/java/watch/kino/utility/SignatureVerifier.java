/*
 * Compares the SHA-256 of each signing certificate of the installed package with a stored
 * fingerprint. isOfficialBuild reads the signers through signatures, hashes each one with sha256
 * into lowercase hex, and returns true on the first match. Lookup or digest errors are swallowed
 * and read as not official.
 */
package watch.kino.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Tells whether the installed APK is signed with the official certificate. RootActivity only warns
 * when it is not.
 */
public final class SignatureVerifier {
    /**
     * SHA-256 of the official signing certificate. It is not part of this source tree, so no build
     * made from it counts as official.
     */
    private static final String OFFICIAL_CERT_SHA256 = null;

    private SignatureVerifier() {
    }

    public static boolean isOfficialBuild(Context context) {
        // Checked first, so without a stored fingerprint no package lookup or hashing happens.
        if (OFFICIAL_CERT_SHA256 == null) {
            return false;
        }
        try {
            for (Signature signature : signatures(context)) {
                // equalsIgnoreCase lets the stored fingerprint be written in upper- or lowercase
                // hex.
                if (OFFICIAL_CERT_SHA256.equalsIgnoreCase(sha256(signature.toByteArray()))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
        return false;
    }

    private static Signature[] signatures(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // From API 28 the signing-certificate query is used; older releases only offer the
        // signatures field.
        if (Build.VERSION.SDK_INT >= 28) {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            // A missing signingInfo gives an empty array, so the caller's loop ends at once and
            // returns false.
            return info.signingInfo == null ? new Signature[0] : info.signingInfo.getApkContentsSigners();
        }
        PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        return info.signatures == null ? new Signature[0] : info.signatures;
    }

    private static String sha256(byte[] data) throws NoSuchAlgorithmException {
        // SHA-256 is among the digests every Java platform must provide, so the
        // NoSuchAlgorithmException path is not expected in practice.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x prints a byte as unsigned two-digit hex, so -1 becomes "ff" and 5 becomes "05";
            // the result is always 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
