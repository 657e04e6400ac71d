package app.info.action;

import callbacks.BooleanCallback;

public final class RefreshListener implements BooleanCallback {
    public final InfoScreenController owner;

    public RefreshListener(InfoScreenController infoScreenController) {
        this.owner = infoScreenController;
    }

    @Override // callbacks.BooleanCallback
    public void onResult(boolean newValue) {
        this.owner.refresh(false);
    }
}
