/*
 * Updates the navigation drawer for the owner's screen. The Observer side sums new episodes across
 * a paged list and shows the total beside the history menu title. The Retrofit side, on a
 * successful and non-canceled user response, records the user name with Firebase Analytics,
 * Crashlytics and preferences. It then fills the drawer header with name, remaining subscription
 * days and avatar, and makes the account view focusable and clickable. The same response can raise
 * a subscription warning dialog, shown at most once per calendar date.
 */
package app.content;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.listeners.ViewActionClickListener;

import app.navigation.SidebarController;

import common.FileNameUtil;

import app.logging.DebugLog;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;

import app.kino.ui.FocusListener;

import app.util.PlaybackUtils;

import watch.kino.R;
import watch.kino.activity.RootActivity;
import watch.kino.model.MediaItem3;
import watch.kino.model.PagedResponse;
import watch.kino.model.UserResponse;

/**
 * Handles two responses: onNext receives a paged list for the history badge, and onResponse
 * receives the user profile for the navigation header.
 */
public final class ProfileLoadCallback implements Callback, Observer {
    /**
     * Supplies the activity and, through navHost, the sidebar controller both paths update.
     */
    public final ContentListController owner;

    /**
     * The subscription is not kept, so nothing here can dispose it.
     */
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object response) {
        Object[] args = new Object[0];
        DebugLog.log(args);
        PagedResponse pagedResponse = ((PagedResponse) response);
        if (pagedResponse != null) {
            if (pagedResponse.getItems() != null) {
                // Sums new episodes over all items; for example 2, 0 and 3 give 5.
                int newCount = 0;
                for (MediaItem3 item : pagedResponse.getItems()) {
                    newCount += item.getNewEpisodes().intValue();
                }
                SidebarController controller = owner.navHost.controller;
                NavigationView nav = (NavigationView) controller.views.navigationView;
                // Without a navigation view the count is computed but not shown.
                if (nav != null) {
                    MenuItem menuItem = nav.getMenu().findItem(R.id.mhistory);
                    String title = controller.context.getString(R.string.nav_item_label_history);
                    // A positive count is appended through FileNameUtil.wrap and painted red from
                    // the end of the title to the end of the suffix; a zero count restores the
                    // plain title, clearing any earlier count.
                    if (newCount > 0) {
                        String suffix = FileNameUtil.wrap(newCount, " (", ")");
                        SpannableString spannableString = new SpannableString(FileNameUtil.join(title, suffix));
                        spannableString.setSpan(new ForegroundColorSpan(0xFFFF4D4D), title.length(),
                                suffix.length() + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        menuItem.setTitle(spannableString);
                    } else {
                        menuItem.setTitle(title);
                    }
                }
            }
        }
    }

    /**
     * Errors and completion of the observable are ignored; only the Retrofit failure path logs
     * anything.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public final void onFailure(Call apiCall, Throwable throwable) {
        Object[] args = {throwable.getLocalizedMessage()};
        DebugLog.logError(args);
    }

    @Override
    public final void onResponse(Call apiCall, retrofit2.Response response) {
        Response requestResult = response.raw();
        // Unsuccessful or canceled responses change nothing.
        if (!requestResult.isSuccessful() || apiCall.isCanceled())
            return;
        UserResponse userResponse = (UserResponse) response.body();
        // The header is filled only when both a status and a user are present.
        if (userResponse != null && userResponse.getStatus() != null) {
            if (userResponse.getUser() != null) {
                String userName = userResponse.getUser().getUsername();
                FirebaseAnalytics.getInstance(owner.activity).setUserId(userName);
                FirebaseCrashlytics.getInstance().setUserId(userName);
                FirebaseCrashlytics.getInstance().setCustomKey("user_name", userName);
                // The name is saved, then read back from preferences for the log.
                PreferenceManager.getDefaultSharedPreferences(owner.activity.getApplicationContext()).edit().putString("user_name", userName).apply();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(owner.activity.getApplicationContext());
                Object[] args = {settings.getString("user_name", "")};
                DebugLog.log(args);
                Double duration = userResponse.getUser().getSubscription().getDays();
                boolean unlimited = userResponse.getUser().getSubscription().getActive();
                // Days text: null gives an empty string, 0 on an active subscription gives ∞, a
                // whole number drops its decimal (12.0 shows 12), and a fraction keeps it (2.5
                // shows 2.5).
                String days = duration != null ?
                    duration.compareTo(0D) == 0 && unlimited ? "∞" : duration % 1.0 == 0.0 ? String.valueOf(duration.intValue()) : String.valueOf(duration)
                    : "";
                String url = PlaybackUtils.normalizeGravatarUrl(userResponse.getUser().getProfile().getAvatar());
                SidebarController controller = owner.navHost.controller;
                NavigationView nav = (NavigationView) controller.views.navigationView;
                View header = nav.getHeaderView(0);
                TextView textView = header.findViewById(R.id.navHeaderText);
                CircleImageView imageView = header.findViewById(R.id.imageViewAvatar);
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
                // The name length marks where the label's newline sits, so the grey span starts
                // one character after it.
                int nameLength = userName.length();
                spannableBuilder.append(userName);
                spannableBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				String daysLabel = "\nдней: ";
				spannableBuilder.append(daysLabel);
				// Length after the label, which is where the days value starts. Example: name
				// "ann" gives grey over 4 to 10 and the value color from 10 on.
				int daysLabelLength = spannableBuilder.length();
                spannableBuilder.append(days);
				spannableBuilder.setSpan(new ForegroundColorSpan(0xFF94A3B8), nameLength + 1, daysLabelLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableBuilder.setSpan(new ForegroundColorSpan(0xFFE2E8F0), daysLabelLength, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableBuilder);
                controller.avatarUrl = url;
                // pixel_avatar is given a random value from 0 to 33 only when absent, so the
                // choice stays fixed across later responses.
                SharedPreferences avatarSettings = android.preference.PreferenceManager.getDefaultSharedPreferences(controller.context.getApplicationContext());
                if (!avatarSettings.contains("pixel_avatar"))
                    avatarSettings.edit().putInt("pixel_avatar", new Random().nextInt(34)).apply();
                controller.updateAvatar(imageView);
                // Focus and click handlers tied to the controller and avatar image are set on the
                // account view on every successful profile response.
                View v = header.findViewById(R.id.account);
                v.setFocusable(true);
                v.setClickable(true);
                v.setOnFocusChangeListener(new FocusListener(controller, imageView, 1));
                v.setOnClickListener(new ViewActionClickListener(controller, imageView, 8));
                RootActivity activity = owner.activity;
                // warn at most once a day when the subscription is about to run out
                if (duration != null && unlimited && duration > 0 && duration < 5 && !activity.isFinishing() && !activity.isDestroyed()) {
                    // Only active subscriptions with more than 0 and fewer than 5 days qualify,
                    // and only while the activity is alive. The date is stored as yyyy-MM-dd in
                    // Locale.US before the dialog shows, so a later response on the same date
                    // matches it and skips. Example: 3 days left warns once per date.
                    SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String today = fmt.format(new Date());
                    String last = prefs.getString("subscription_warned_day", null);
                    if (!today.equals(last)) {
                        prefs.edit().putString("subscription_warned_day", today).apply();
                        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Подписка заканчивается").setMessage("Остаток дней подписки - " + days)
                                .setPositiveButton(android.R.string.ok, null).show();
                        // Initial focus goes to the OK button when the dialog has one.
                        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (btn != null)
                            btn.requestFocus();
                    }
                }
            }
        }
    }

	public ProfileLoadCallback(ContentListController wrapper) {
		owner = wrapper;
	}
}
