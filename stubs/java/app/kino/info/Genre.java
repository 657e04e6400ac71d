// Stand-in for firebase-messaging's WithinAppServiceConnection.BindRequest under the tree's name:
// the intent and the pending result that SwitchRunnable kind 8 completes on timeout.
package app.kino.info;

import android.content.Intent;

import java.util.concurrent.CompletableFuture;

public final class Genre {
    public Intent intent;
    public final CompletableFuture<Void> pendingResult = new CompletableFuture<>();
}
