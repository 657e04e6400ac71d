/*
 * Holds one avatar's label, base colour, pixel rows and kind as public final fields that are set
 * once by the constructor and read directly by callers.
 */
package app.util;

/**
 * A pixel-art avatar: its name, base colour and 12 rows of 12 colour letters.
 */
public final class AvatarSprite {
    public final String label;
    public final int color;
    public final String[] rows;
    public final int kind;

    public AvatarSprite(String label, int color, String[] rows, int kind) {
        this.label = label;
        this.color = color;
        // The array reference is stored as passed, not copied, so later changes made through the
        // caller's array show through here.
        this.rows = rows;
        this.kind = kind;
    }
}
