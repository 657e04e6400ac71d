/*
 * Paints a rounded rectangle behind the visible text of each line, sized from the text's measured
 * width plus padding that scales with the text size. drawBackground trims trailing whitespace and
 * takes the alignment from the last AlignmentSpan over the line, or else from the constructor's
 * value. It then places the box centered, at the left edge or at the right edge.
 */
package watch.kino.player;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;
import android.text.style.LineBackgroundSpan;

public final class RoundedLineBackgroundSpan implements LineBackgroundSpan {
  public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public final Layout.Alignment alignment;
  /**
   * Scratch paint and rectangle reused on every call, so drawing allocates nothing.
   */
  public final TextPaint textPaint = new TextPaint();
  public final RectF rect = new RectF();

  public RoundedLineBackgroundSpan(int color, Layout.Alignment alignment) {
    this.backgroundPaint.setColor(color);
    this.alignment = alignment;
  }

  @Override
  public void drawBackground(
      Canvas canvas,
      Paint paint,
      int left,
      int right,
      int top,
      int baseLine,
      int bottom,
      CharSequence text,
      int start,
      int end,
      int lineNumber) {
    // For 40 px text the box extends 14 px sideways and 3.2 px vertically, with a 7.2 px corner
    // radius.
    float horizontalPadding = paint.getTextSize() * 0.35f;
    float verticalPadding = paint.getTextSize() * 0.08f;
    float radius = paint.getTextSize() * 0.18f;
    int visibleEnd = end;

    while (visibleEnd > start && Character.isWhitespace(text.charAt(visibleEnd - 1))) {
      visibleEnd--;
    }
    // A line that is only whitespace gets no box.
    if (visibleEnd == start) return;
    textPaint.set(paint);

    float textWidth =
        Layout.getDesiredWidth(
            text,
            start,
            visibleEnd,
            textPaint);
    boolean spanned = text instanceof Spanned;
    AlignmentSpan[] alignmentSpans =
        spanned ? (AlignmentSpan[]) ((Spanned) text).getSpans(start, end, AlignmentSpan.class) : null;
    Layout.Alignment lineAlignment =
        alignmentSpans != null && alignmentSpans.length > 0
            ? alignmentSpans[alignmentSpans.length - 1].getAlignment()
            : alignment;
    float x;

    if (lineAlignment == Layout.Alignment.ALIGN_CENTER) {
      x = left + (right - left - textWidth) / 2;
    } else {
      int lineStart = start;
      int lineEnd = end;

      // Widens to the whole paragraph around this line, so the direction check sees the
      // paragraph's first strong character.
      while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') {
        lineStart--;
      }

      while (lineEnd < text.length() && text.charAt(lineEnd - 1) != '\n') {
        lineEnd++;
      }

      // The box goes to the right for normal alignment in right-to-left text and for opposite
      // alignment in left-to-right text, because in both cases the two sides compare equal.
      boolean rightAligned =
          (lineAlignment == Layout.Alignment.ALIGN_NORMAL)
              == TextDirectionHeuristics.FIRSTSTRONG_LTR.isRtl(
                  text, lineStart, lineEnd - lineStart);
      x = rightAligned ? right - textWidth : left;
    }
    // Vertical padding is added only above the first line of the text and below its last line.
    rect.set(
        x - horizontalPadding,
        top - (start == 0 ? verticalPadding : 0f),
        x + textWidth + horizontalPadding,
        bottom + (end == text.length() ? verticalPadding : 0f));
    canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
  }
}
