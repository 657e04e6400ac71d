/*
 * Adapter for preference lists. After the standard binding, it sets each row's title to 18 and its
 * summary to 15 in unit 2, the scaled-pixel unit, so both follow the user's font scale. It also
 * gives the title the normal sans-serif face. Rows without these TextViews keep the standard look.
 */
package app.settings;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;

public final class PreferenceAdapter extends PreferenceGroupAdapter {

    public PreferenceAdapter(PreferenceGroup preferenceGroup) {
        super(preferenceGroup);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder viewHolder, int i) {
        // Runs first so that these sizes override whatever the standard binding applied.
        super.onBindViewHolder(viewHolder, i);
        View view = viewHolder.findViewById(android.R.id.title);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(2, 18);
            textView.setTypeface(Typeface.create("sans-serif", 0));
        }
        View view2 = viewHolder.findViewById(android.R.id.summary);
        if (view2 instanceof TextView) {
            ((TextView) view2).setTextSize(2, 15);
        }
    }
}
