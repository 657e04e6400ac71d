/*
 * Immutable record of a text string with its left and top position, colour, text size and line
 * spacing, all fixed when it is constructed.
 */
package app.text;

public final class TextMetrics {
    public final String text;
    public final float left;
    public final float top;
    public final int color;
    public final float textSize;
    public final float lineSpacing;

    public TextMetrics(String text, float left, float top, int unusedInt1, int color, float textSize, float lineSpacing, int unusedInt2, float unusedFloat) {
        this.text = text;
        this.left = left;
        this.top = top;
        this.color = color;
        this.textSize = textSize;
        this.lineSpacing = lineSpacing;
    }
}
