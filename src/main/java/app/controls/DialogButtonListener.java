/*
 * Routes the two buttons of the reconnect dialog built by PlayerErrorHandler: index 0 clears the
 * handler's dialog reference and asks the session helper to reload item details with argument 3,
 * and any other index finishes the activity.
 */
package app.controls;

import android.content.DialogInterface;

import watch.kino.activity.PlayerActivity;

public final class DialogButtonListener
        implements DialogInterface.OnClickListener {
    public final int index;
    public final PlayerErrorHandler owner;

    public DialogButtonListener(PlayerErrorHandler owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (index) {
            case 0:
                PlayerErrorHandler handler = owner;
                handler.dialog = null;
                PlayerActivity activity = handler.playerActivity;
                activity.sessionHelper.loadItemDetails(3);
                break;
            default:
                owner.activity.finish();
                break;
        }
    }
}
