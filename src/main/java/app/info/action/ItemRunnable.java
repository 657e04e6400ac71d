/*
 * Runnable that rebinds the controller's secondary row for its item. All three action branches
 * make the same bindSecondaryRow call, so the action value does not change what runs.
 */
package app.info.action;

import watch.kino.model.MediaItem3;

public final class ItemRunnable implements Runnable {
    public final InfoScreenController presenter;
    public final MediaItem3 item;
    public final int action;

    public ItemRunnable(InfoScreenController presenter, MediaItem3 item, int action) {
        this.presenter = presenter;
        this.action = action;
        this.item = item;
    }

    @Override
    public final void run() {
        // The vote branches run this after voting, so the row shows the new result.
        switch (action) {
            case 0:
                this.presenter.bindSecondaryRow(this.item);
                break;
            case 1:
                this.presenter.bindSecondaryRow(this.item);
                break;
            default:
                this.presenter.bindSecondaryRow(this.item);
                break;
        }
    }
}
