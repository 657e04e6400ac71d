/*
 * Robolectric shadow for Paint that keeps text size and typeface when a paint is copied and
 * compares paints by the attributes that affect measuring text, so precomputed poster titles are
 * accepted by their TextView.
 */
package watch.kino.start;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

import java.util.Objects;

/**
 * The host's part for text measurement under Robolectric's default (legacy) graphics: its Paint copy
 * drops text size and typeface and leaves equalsForTextMeasurement native (always false), so a TextView
 * would refuse every PrecomputedText title (PosterAdapter2). Tests that show posters use
 * {@code @Config(shadows = HostPaint.class)}.
 */
@Implements(Paint.class)
public class HostPaint extends ShadowPaint {
    @RealObject
    private Paint self;

    @Implementation
    protected void __constructor__(Paint other) {
        // The shadow's own copy runs first, then the size and typeface are copied from the source
        // paint onto the new one.
        super.__constructor__(other);
        self.setTextSize(other.getTextSize());
        self.setTypeface(other.getTypeface());
    }

    @Implementation
    protected boolean equalsForTextMeasurement(Paint other) {
        // Only measuring attributes are compared, so two paints that differ only in colour count
        // as equal.
        return self.getTextSize() == other.getTextSize() && self.getTextScaleX() == other.getTextScaleX()
                && self.getLetterSpacing() == other.getLetterSpacing() && self.getFlags() == other.getFlags()
                && Objects.equals(self.getTypeface(), other.getTypeface());
    }
}
