/*
 * Observer for a settings update request. On each response, it copies five given values into the
 * shared ServerCapabilities object, in this order: SSL, HEVC, HDR, 4K and mixed playlist. The
 * local model therefore changes only after the server has answered. An error is only logged and
 * leaves the old values in place. The long constructor argument is not stored.
 */
package app.settings;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import watch.kino.model.DeviceResponse;
import watch.kino.model.ServerCapabilities;

import app.logging.LogHolder;

public final class SettingsUpdateCallback implements Observer {
    public final ServerCapabilities settings;
    public final int valueOne;
    public final int valueTwo;
    public final int valueThree;
    public final int valueFour;
    public final int valueFive;

    public SettingsUpdateCallback(long unused, ServerCapabilities settings, int valueOne, int valueTwo, int valueThree, int valueFour, int valueFive) {
        this.settings = settings;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
    }

    @Override
    public final void onSubscribe(Disposable b1) {
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(Throwable e) {
        LogHolder.logError();
    }

    @Override
    public final void onNext(Object object) {
        // The response content is not inspected; any response that arrives counts as success.
        DeviceResponse deviceResponse = (DeviceResponse) object;
        System.currentTimeMillis();
        Object[] objArr = new Object[0];
        LogHolder.DebugLog.getClass();
        LogHolder.log.v(objArr);
        this.settings.getSslSupport().setValue(this.valueOne);
        this.settings.getHevcSupport().setValue(this.valueTwo);
        this.settings.getHdrSupport().setValue(this.valueThree);
        this.settings.getFourKSupport().setValue(this.valueFour);
        this.settings.getMixedPlaylist().setValue(this.valueFive);
    }
}
