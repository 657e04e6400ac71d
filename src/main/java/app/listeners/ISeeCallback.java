/*
 * Dialog callback for ISeeActivity: cancelling finishes the activity, and confirming loads history
 * for the stored query. Both kinds behave the same way.
 */
package app.listeners;

import app.util.DialogCallback;
import watch.kino.activity.ISeeActivity;

public final class ISeeCallback implements DialogCallback {

    public final int kind;

    public final ISeeActivity activity;

    public final String query;

    /**
     * The query is passed unchanged to loadHistory, the same method the refresh click calls with
     * the history's type filter.
     */
    public ISeeCallback(ISeeActivity iSeeActivity, String str, int i) {
        this.kind = i;
        this.activity = iSeeActivity;
        this.query = str;
    }

    @Override
    public void onCancelled() {
        ISeeActivity iSeeActivity = this.activity;
        switch (this.kind) {
            case 0:
                iSeeActivity.finish();
                return;
            default:
                iSeeActivity.finish();
                return;
        }
    }

    @Override
    public void onConfirmed() {
        String str = this.query;
        ISeeActivity iSeeActivity = this.activity;
        switch (this.kind) {
            case 0:
                int i = ISeeActivity.DEFAULT_POSITION;
                iSeeActivity.loadHistory(str);
                return;
            default:
                int i2 = ISeeActivity.DEFAULT_POSITION;
                iSeeActivity.loadHistory(str);
                return;
        }
    }
}
