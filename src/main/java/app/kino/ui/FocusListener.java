/*
 * One focus listener serves three uses, chosen by kind, and owner and holder are cast to types
 * that depend on it. Kind 0 is a poster card: it marks the card selected, sets its title's focused
 * look and animates. Kind 1 is a sidebar avatar, whose border gets brighter and thicker on focus.
 * Any other kind hides the soft keyboard when an EditText loses focus. Pairing a kind with the
 * wrong objects throws ClassCastException on the first focus change.
 */
package app.kino.ui;

import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.hdodenhof.circleimageview.CircleImageView;

import app.navigation.SidebarController;
import app.util.TitleTextUtils;

public final class FocusListener
        implements View.OnFocusChangeListener {
    public final int kind;
    public final Object owner;
    public final Object holder;

    public FocusListener(Object owner, Object holder, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0 -> {
                PosterAdapter2 adapter = (PosterAdapter2) owner;
                ViewHolder holder = (ViewHolder) this.holder;
                view.setSelected(hasFocus);
                TitleTextUtils.setViewFocused(holder.title, hasFocus);
                // While the adapter is scrolling, gaining focus skips the scale animation. Losing
                // focus still animates the card back.
                if (adapter.scrolling && hasFocus) return;
                PosterAdapter2.animateFocus(view, hasFocus);
                return;
            }
            case 1 -> {
                SidebarController controller = (SidebarController) owner;
                CircleImageView imageView = (CircleImageView) holder;
                int color = hasFocus ? 0xFFFFFFFF : 0x33FFFFFF;
                imageView.setBorderColor(color);
                float widthDp = hasFocus ? 3.0f : 1.5f;
                // The border is 3dp with focus and 1.5dp without, e.g. 6px and 3px at density 2.0.
                int borderWidthPx = Math.round(widthDp * controller.context.getResources().getDisplayMetrics().density);
                imageView.setBorderWidth(borderWidthPx);
                return;
            }
            default -> {
                InputMethodManager imm = (InputMethodManager) owner;
                EditText editText = (EditText) holder;
                // Only focus loss hides the keyboard. Gaining focus leaves it as it is.
                if (!hasFocus) {
                    IBinder windowToken = editText.getWindowToken();
                    imm.hideSoftInputFromWindow(windowToken, 0);
                }
                return;
            }
        }
    }
}
