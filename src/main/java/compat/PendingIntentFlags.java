package compat;

import android.app.PendingIntent;
import android.os.Build;

/**
 * Provides safe access to PendingIntent flags across Android versions.
 */
public abstract class PendingIntentFlags {

    /**
     * The mutability flag for PendingIntents.
     * On Android 12 (S, API 31) and above, this is FLAG_MUTABLE (1 << 25).
     * On older versions, it is 0 (no-op).
     */
    public static final int mutableFlag;

    static {
        int flag = 0;
        if (Build.VERSION.SDK_INT >= 31) {
            flag = PendingIntent.FLAG_MUTABLE;
        } else if (Build.VERSION.SDK_INT >= 30) {
            // Check for pre-release versions (S or higher)
            String codename = Build.VERSION.CODENAME;
            // Release builds report the codename "REL", so only a single letter from S to Z counts
            // as a pre-release.
            if (codename.length() == 1 && codename.charAt(0) >= 'S' && codename.charAt(0) <= 'Z') {
                flag = PendingIntent.FLAG_MUTABLE;
            }
        }
        mutableFlag = flag;
    }

}
