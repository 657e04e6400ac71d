/*
 * Clears focus from the wrapped EditText when the soft keyboard's Done action fires.
 */
package app.util;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public final class ClearFocusOnDone implements TextView.OnEditorActionListener {
    public final EditText editText;

    public ClearFocusOnDone(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6 is EditorInfo.IME_ACTION_DONE; returning false afterwards leaves the event unconsumed,
        // so the system's default Done handling still runs.
        if (actionId == 6) {
            this.editText.clearFocus();
        }
        return false;
    }
}
