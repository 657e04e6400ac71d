/*
 * Runnable posted by the root activity with two jobs chosen by action: 0 closes the navigation
 * drawer, and any other value reloads account info and reschedules itself.
 */
package app.listeners;

import watch.kino.R;
import androidx.drawerlayout.widget.DrawerLayout;

import app.content.ContentListController;
import app.content.ProfileLoadCallback;
import watch.kino.App;
import watch.kino.activity.RootActivity;
import retrofit2.Call;
import watch.kino.model.UserResponse;

public final class RootActivityTask implements Runnable {
	public final int action;
	public final RootActivity activity;

	public RootActivityTask(RootActivity rootActivity, int action) {
		this.action = action;
		this.activity = rootActivity;
	}

	public final void run() {
		switch (this.action) {
		case 0:
			((DrawerLayout)this.activity.keyNavigator.activity.findViewById((int)R.id.drawer_layout)).closeDrawer(8388611);
			return;
		default:
			break;
		}
		// Обновляет данные аккаунта и повторяет запрос раз в сутки
		RootActivity rootActivity = this.activity;
		ContentListController contentListController = rootActivity.presenter;
		contentListController.getClass();
		Call<UserResponse> apiCall = App.getApiService().getAccontInfo();
		// The call is stored as the controller's current request before it is enqueued, so
		// ProfileLoadCallback runs against a state that already points at it.
		contentListController.state.currentRequest = apiCall;
		apiCall.enqueue(new ProfileLoadCallback(contentListController));
		rootActivity.mainHandler.postDelayed(this, 86400000L);
	}
}
