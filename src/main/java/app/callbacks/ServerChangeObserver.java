/*
 * RxJava Observer that, on each emitted response, marks the server location whose id equals value
 * as selected (1) and every other location as not selected (0) in the shared settings model.
 * Errors are only logged. value must be set before the request emits.
 */
package app.callbacks;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import app.logging.LogHolder;
import app.settings.SettingsFragment;
import watch.kino.model.SelectableItem;

/** Once the server accepts the chosen location, marks it (value) as the selected one in the model. */
public final class ServerChangeObserver implements Observer {

    public int value;

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Object response) {
        for (SelectableItem item : SettingsFragment.settingsModel.getDevice().getSettings().getServerLocation().getValues()) {
            // One item stays selected when value matches an id. When nothing matches, every
            // location ends up deselected.
            item.setSelected(item.getId() == value ? 1 : 0);
        }
    }

    @Override
    public void onError(Throwable e) {
        LogHolder.logError(e);
    }

    @Override
    public void onComplete() {
    }
}
