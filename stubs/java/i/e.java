package i;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for Glide's ImageHeaderParser under its shrunk name i.e: c = getType(InputStream). */
public interface e {
    ImageType c(InputStream stream) throws IOException;
}
