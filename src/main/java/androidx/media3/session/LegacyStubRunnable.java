/*
 * Captures a target and four further Object values so that one Runnable can defer a five-argument
 * call to the legacy library stub or the notification manager. The constructor stores its
 * arguments in the same order as the fields. run() casts each field to the type that its kind
 * requires, so a mismatch surfaces as ClassCastException only when run() executes.
 */
package androidx.media3.session;

import android.os.Bundle;

import androidx.media3.common.util.ConditionVariable;

import callback.SessionResultCallback;

import com.google.common.util.concurrent.Q_2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class LegacyStubRunnable implements Runnable {
    // Selects which captured call run() performs.
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public LegacyStubRunnable(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.kind = i;
        this.target = obj;
        this.first = obj2;
        this.second = obj3;
        this.third = obj4;
        this.fourth = obj5;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 call into MediaLibraryServiceLegacyStub. Any other value, including
        // negative ones, sends a session command through MediaNotificationManager, with the
        // MediaSession in first and the controller in fourth.
        switch (this.kind) {
            case 0:
                MediaLibraryServiceLegacyStub.collectResultIntoFuture((MediaLibraryServiceLegacyStub) this.target, (AtomicInteger) this.first, (SessionResultCallback) this.second, (ArrayList) this.third, (Q_2) this.fourth);
                return;
            case 1:
                MediaLibraryServiceLegacyStub.fetchForRemoteUserBlocking((MediaLibraryServiceLegacyStub) this.target, (androidx.media3.session.legacy.MediaSessionManager.RemoteUserInfo) this.first, (Bundle) this.second, (AtomicReference) this.third, (ConditionVariable) this.fourth);
                return;
            default:
                MediaNotificationManager.sendSessionCommandToController((MediaNotificationManager) this.target, (MediaSession) this.first, (String) this.second, (Bundle) this.third, (MediaController) this.fourth);
                return;
        }
    }
}
