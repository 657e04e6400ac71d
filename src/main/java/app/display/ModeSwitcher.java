/*
 * Switches the default display to a chosen mode by writing the window's preferredDisplayModeId
 * through reflection and then watching for the change. start must be called before
 * setPreferredMode, because it stores the window that method uses. Mode data is read by reflection
 * from android.view.Display and its mode objects and converted to DisplayMode; failures are logged
 * and yield null or an empty array. Completion runs through ModeSwitchHandler on the main looper:
 * display changes post message 1, a timeout posts message 2 and a failed attribute write posts
 * message 3.
 */
package app.display;

import app.receivers.ModeReceiver;
import timber.log.Timber;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ModeSwitcher {
    public final Activity activity;
    /**
     * When this is non-zero, cleanup sends the overlay disable broadcast and resets it to 0.
     */
    public int pendingState;
    public final ModeSwitchHandler handler;
    public final ModeReceiver receiver;
    public final DisplayManager displayManager;
    public DisplayChangeListener displayListener;
    public boolean registered;
    /**
     * Cleared by cleanup at the end of a switch; its monitor also guards that teardown.
     */
    public final AtomicBoolean handlerBusy;
    public boolean initialized;
    public static final int DEFAULT_FLAGS = 0;
    public boolean switchInProgress;
    public Window window;

    public ModeSwitcher(Activity activity) {
        this.initialized = false;
        this.switchInProgress = false;
        this.activity = activity;
        this.handlerBusy = new AtomicBoolean(false);
        // The handler runs on the main looper, so every message is handled on the UI thread,
        // whichever thread posts it.
        this.handler = new ModeSwitchHandler(this, Looper.getMainLooper());
        this.receiver = new ModeReceiver(this, 1);
        this.displayManager = (DisplayManager)activity.getSystemService("display");
        this.registered = false;
    }

    /**
     * Reads the mode id, physical size and refresh rate by reflection. Any failure, including a
     * null hwMode or a method not declared on the object's own class, is logged and gives null.
     */
    public final DisplayMode toDisplayMode(Object hwMode) {
        DisplayMode result;
        DisplayMode noMode = null;
        try {
            Class modeClass = hwMode.getClass();
            result = new DisplayMode(((Integer)modeClass.getDeclaredMethod("getModeId").invoke(hwMode)).intValue(), ((Integer)modeClass.getDeclaredMethod("getPhysicalWidth").invoke(hwMode)).intValue(), ((Integer)modeClass.getDeclaredMethod("getPhysicalHeight").invoke(hwMode)).intValue(), ((Float)modeClass.getDeclaredMethod("getRefreshRate").invoke(hwMode)).floatValue());
        }
        catch(Exception ex) {
            Timber.e("display mode");
            result = noMode;
        }

        return result;
    }

    /**
     * Takes the first display that DisplayManager lists, or null when the list is empty.
     */
    public final Display getDefaultDisplay() {
        Display[] displays = this.displayManager.getDisplays();
        if(displays != null && displays.length != 0) {
            return displays[0];
        }

        Timber.e("display mode");
        return null;
    }

    public final DisplayMode getCurrentMode() {
        Display display = this.getDefaultDisplay();
        DisplayMode noMode = null;
        if(display == null) {
            return noMode;
        }

        try {
            return this.toDisplayMode(Class.forName("android.view.Display").getDeclaredMethod("getMode").invoke(display));
        }
        catch(Exception ex) {
            Timber.e("display mode");
            Timber.e("display mode");
            return noMode;
        }
    }

    /**
     * Each supported mode becomes one entry, with null where conversion fails. If the reflective
     * call itself fails, the empty array is returned.
     */
    public final DisplayMode[] getSupportedModes() {
        DisplayMode[] modes = new DisplayMode[0];
        try {
            int next;
            Object[] rawModes = (Object[])Class.forName("android.view.Display").getDeclaredMethod("getSupportedModes").invoke(this.getDefaultDisplay());
            modes = new DisplayMode[rawModes.length];
            int count = rawModes.length;
            int i = 0;
            int index = 0;
            while(i < count) {
                next = index + 1;
                modes[index] = this.toDisplayMode(rawModes[i]);
                ++i;
                index = next;
            }
        }
        catch(Exception ex) {
            Timber.e("display mode");
        }

        return modes;
    }

    /** Keeps the activity's window, which setPreferredMode changes. */
    public final void start() {
        this.window = this.activity.getWindow();
        this.initialized = true;
    }

    public final void setPreferredMode(Field field, int modeId) {
        // start must run first, because window is read here outside the try block and a null
        // window would throw.
        WindowManager.LayoutParams attributes = this.window.getAttributes();
        Handler messages = this.handler;
        try {
            if(field == null) {
                field = attributes.getClass().getDeclaredField("preferredDisplayModeId");
            }

            // The attributes are reapplied only when the id changes. setAttributes is needed
            // because changing the params object alone does not update the window.
            if(field.getInt(attributes) != modeId) {
                field.setInt(attributes, modeId);
                this.window.setAttributes(attributes);
            }
        }
        catch(Exception ex) {
            Timber.e("display mode");
            // Message 3 with arg1 1 and no mode makes the handler compare the current mode and
            // clean up. No timeout is scheduled on this path.
            messages.sendMessage(messages.obtainMessage(3, 1, 1, null));
            return;
        }

        // Gives up if the display has not reached the mode within 15 seconds.
        messages.sendMessageDelayed(messages.obtainMessage(2), 15000);
    }
}
