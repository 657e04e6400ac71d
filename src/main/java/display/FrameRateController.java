/*
 * A mutable state holder. modeSwitcher starts null and switcher() only casts it, so switcher()
 * returns null until the field is assigned.
 */
package display;

import app.display.ModeSwitcher;

/**
 * Auto frame rate state of the player screen: the activity, its mode switcher (made on first
 * use), the wanted mode id and the callback told the result.
 */
public final class FrameRateController {
    public final Object activity;
    public Object modeSwitcher;
    public int modeId;
    public Object resultCallback;

    public FrameRateController(Object activity) {
        this.activity = activity;
    }

    public ModeSwitcher switcher() {
        return (ModeSwitcher) modeSwitcher;
    }
}
