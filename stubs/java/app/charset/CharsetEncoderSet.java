package app.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for zxing's ECIEncoderSet with its private fields exposed: the encoders a text may use
 * (ISO-8859-1, the asked charset, UTF-8), and the index of the asked charset (-1 when none).
 */
public final class CharsetEncoderSet {

    public final CharsetEncoder[] encoders;
    public final int priorityIndex;

    /**
     * Ignores text; zxing's ECIEncoderSet chooses its encoders from the characters the text
     * contains.
     */
    public CharsetEncoderSet(String text, Charset priority) {
        List<CharsetEncoder> list = new ArrayList<>();
        list.add(StandardCharsets.ISO_8859_1.newEncoder());
        int index = -1;
        if (priority != null && !priority.equals(StandardCharsets.ISO_8859_1) && !priority.equals(StandardCharsets.UTF_8)) {
            index = list.size();
            list.add(priority.newEncoder());
        } else if (StandardCharsets.ISO_8859_1.equals(priority)) {
            index = 0;
        }
        if (StandardCharsets.UTF_8.equals(priority)) index = list.size();
        list.add(StandardCharsets.UTF_8.newEncoder());
        encoders = list.toArray(new CharsetEncoder[0]);
        priorityIndex = index;
    }
}
