/*
 * Turns the tags adapter's boolean callback into a full refresh of the info screen without focus,
 * ignoring the value itself.
 */
package app.info.action;

import app.callbacks.BooleanCallback;

public final class RefreshListener implements BooleanCallback {
    public final InfoScreenController owner;

    public RefreshListener(InfoScreenController infoScreenController) {
        this.owner = infoScreenController;
    }

    @Override
    public void onResult(boolean newValue) {
        this.owner.refresh(false);
    }
}
