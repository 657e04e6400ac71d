package watch.kino.player;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayerConstants {

  /**
   * Created once when the class loads and shared by every user of this field. Offers only the
   * software decoders, for the restart after a stuck hardware decoder.
   */
  public static final MediaCodecSelector sharedValue =
      (mimeType, secure, tunneling) -> {
        List<MediaCodecInfo> software = new ArrayList<>();
        for (MediaCodecInfo info : MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, secure, tunneling))
          if (info.softwareOnly) software.add(info);
        return software;
      };
}
