/*
 * Click listener that answers a press with a short toast instead of an action; kind selects which
 * message appears.
 */
package ui;

import android.view.View;
import android.widget.Toast;

/**
 * Buttons of an info screen that shows a saved offline copy: kind 0 is a dimmed button, kind 1
 * the download button when no finished download exists.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Object panel;
    public final int kind;

    public ActionClickListener(Object panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Kind 1 gets the no-downloaded-copy message. Any other kind, not only 0, gets the
        // offline-saved-copy message.
        String text = kind == 1
                ? "Скачанной копии нет"
                : "Нет связи с сервером: показана сохранённая копия";
        Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
