/*
 * Makes a list of CheckedTextView rows behave as a single choice: a click stores this row's index
 * in a shared one-element array and checks only the matching row.
 */
package app.download;

import android.view.View;
import android.widget.CheckedTextView;

import java.util.ArrayList;

public final class TierClickListener implements View.OnClickListener {
    public final int mode;
    public final int[] selected;
    public final int index;
    public final ArrayList items;

    /**
     * items must hold only CheckedTextView objects, or the cast in onClick throws.
     */
    public TierClickListener(int[] selected, int index, ArrayList items, int mode) {
        this.mode = mode;
        this.selected = selected;
        this.index = index;
        this.items = items;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 and 1 behave the same. Any other mode checks the row one after index, while
        // selected[0] still gets index itself; for example, index -1 checks row 0 and stores -1,
        // and index 2 checks row 3.
        switch (mode) {
            case 0: {
                this.selected[0] = this.index;
                int size = this.items.size();
                for (int selectedIndex = 0; selectedIndex < size; ++selectedIndex) {
                    ((CheckedTextView) this.items.get(selectedIndex))
                            .setChecked(selectedIndex == this.index);
                }
                return;
            }
            case 1: {
                this.selected[0] = this.index;
                int size = this.items.size();
                for (int selectedIndex = 0; selectedIndex < size; ++selectedIndex) {
                    ((CheckedTextView) this.items.get(selectedIndex))
                            .setChecked(selectedIndex == this.index);
                }
                return;
            }
            default: {
                this.selected[0] = this.index;
                int size = this.items.size();
                for (int selectedIndex = 0; selectedIndex < size; ++selectedIndex) {
                    ((CheckedTextView) this.items.get(selectedIndex))
                            .setChecked(selectedIndex == this.index + 1);
                }
            }
        }
    }
}
