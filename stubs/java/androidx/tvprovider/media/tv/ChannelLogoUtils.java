// Stand-in for androidx.tvprovider.media.tv.ChannelLogoUtils (androidx tvprovider is not served):
// writes a channel logo as PNG through the ContentResolver to the channel's logo URI.
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

public final class ChannelLogoUtils {

    private ChannelLogoUtils() {}

    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver()
                .openOutputStream(TvContractCompat.buildChannelLogoUri(channelId))) {
            return out != null && logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | SecurityException e) {
            return false;
        }
    }
}
