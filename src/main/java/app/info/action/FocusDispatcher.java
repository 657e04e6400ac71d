/*
 * Routes focus changes to one of three targets, chosen by kind: an InfoScreenController, an array
 * of EditText fields, or a StateHolder. The target is cast to the type its kind needs, so a
 * mismatched pair fails with ClassCastException on the first focus change.
 */
package app.info.action;

import app.kino.info.StateHolder;

import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

public final class FocusDispatcher implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                InfoScreenController controller = (InfoScreenController) this.target;
                if (hasFocus) {
                    controller.getClass();
                } else if (controller.expanded) {
                    controller.toggleExpanded();
                }
                break;
            case 1:
                // The keyboard is hidden only when no field in the array has focus, so moving from
                // one field to another keeps it up.
                if (java.util.Arrays.stream((EditText[]) this.target).noneMatch(View::hasFocus)) com.google.android.material.internal.ViewUtils.hideKeyboard(v, false);
                break;
            default:
                StateHolder stateHolder = (StateHolder) this.target;
                if (hasFocus) {
                    stateHolder.getClass();
                    ((HorizontalScrollView) stateHolder.secondary).post(new androidx.media3.common.audio.e(stateHolder, v, 27));
                } else {
                    stateHolder.getClass();
                }
                break;
        }
    }
}
