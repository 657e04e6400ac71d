/*
 * Retrofit callback for a Void request, reaching the activity through owner.owner.getActivity(). A
 * success resets the repository and restarts at ActivateActivity in a new, cleared task. A non-2xx
 * code or a network failure shows an info dialog instead.
 */
package app.callbacks;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.settings.AccountCallback;
import app.util.DialogUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import watch.kino.App;
import watch.kino.activity.ActivateActivity;

/**
 * Answer to unlink: on success the stored session is dropped and activation starts afresh; a
 * failure is shown to the user.
 */
public final class CallbackAdapter implements Callback<Void> {

    public final AccountCallback owner;
    public final int kind;

    public CallbackAdapter(AccountCallback owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        FragmentActivity activity = owner.owner.getActivity();
        // A null activity means the fragment has left its activity, so the answer is dropped.
        if (activity == null) return;
        if (!response.isSuccessful()) {
            // A non-2xx answer shows its HTTP code, for example 401, and leaves the session in
            // place.
            DialogUtils.showInfo(activity, "Ошибка сервера: " + response.code());
            return;
        }
        // The reset runs before ActivateActivity starts, so the new screen finds no stored
        // session.
        App.getRepository(activity).reset(activity);
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back cannot
        // return to the old screens. finish() also ends the current one.
        activity.startActivity(new Intent(activity, ActivateActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        FragmentActivity activity = owner.owner.getActivity();
        if (activity != null) DialogUtils.showInfo(activity, "Ошибка: " + t.getMessage());
    }
}
