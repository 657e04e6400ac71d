/*
 * Mutable set of text styling attributes in which each attribute can be unset: bold, italic,
 * underline, strikeThrough and fontSizeUnit use -1, the object fields use null, and fontWeight and
 * fontColor carry a separate has-flag. mergeFrom fills only the attributes still unset here, every
 * one but language, so values already set win, and merging a chain of styles in order gives
 * priority to the earliest.
 */
package app.text;

import android.text.Layout;

public final class TextStyle {
    public int fontSizeUnit;
    public float fontSize;
    public int fontWeight;
    public boolean hasFontWeight;
    public int fontColor;
    public boolean hasFontColor;
    public int bold;
    public int italic;
    public int underline;
    public int strikeThrough;
    public String fontFamily;
    public String language;
    public Layout.Alignment alignment;

    /**
     * Starting at -1 lets mergeFrom tell an unset flag from an explicit 0.
     */
    public TextStyle() {
        italic = -1;
        underline = -1;
        bold = -1;
        strikeThrough = -1;
        fontSizeUnit = -1;
    }

    public final void mergeFrom(TextStyle other) {
        // A null source leaves this style unchanged.
        if (other == null) {
            return;
        }
        if (!hasFontWeight && other.hasFontWeight) {
            fontWeight = other.fontWeight;
            hasFontWeight = true;
        }
        if (bold == -1) {
            bold = other.bold;
        }
        if (strikeThrough == -1) {
            strikeThrough = other.strikeThrough;
        }
        if (fontFamily == null) {
            fontFamily = other.fontFamily;
        }
        if (italic == -1) {
            italic = other.italic;
        }
        if (underline == -1) {
            underline = other.underline;
        }
        if (alignment == null) {
            alignment = other.alignment;
        }
        // fontSize has no marker of its own, so it is copied only together with its unit; once the
        // unit is set, this style keeps its size even if that size is 0.
        if (fontSizeUnit == -1) {
            fontSizeUnit = other.fontSizeUnit;
            fontSize = other.fontSize;
        }
        if (!hasFontColor && other.hasFontColor) {
            fontColor = other.fontColor;
            hasFontColor = true;
        }
    }
}
