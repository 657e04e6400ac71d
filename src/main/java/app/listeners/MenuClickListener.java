/*
 * Handles a click in a list dialog for four kinds of menus, reading three untyped fields whose
 * meaning depends on kind. Kind 0 opens search with the clicked string. Kind 1 runs the player
 * settings menu that PlayerTask builds, mapping each row to an action code through a parallel
 * list. Kind 2 stores an audio gain choice and restarts the player. Any other kind submits a vote.
 * The three-argument constructor always makes kind 1.
 */
package app.listeners;

import watch.kino.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.controls.TrackSettingsController;

import app.info.action.ItemRunnable;

import app.player.PlaybackController;

import app.util.VotePresenter;

import app.video.EventTask;

import app.prefs.ControlsPreferences;

import watch.kino.activity.InfoActivity;

import watch.kino.activity.LegacyPlayerActivity;

import watch.kino.activity.SearchActivity;

import watch.kino.model.MediaItem3;

public final class MenuClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 search, 1 player settings, 2 gain, anything else vote; each constructor decides which
     * object sits in first, second and third.
     */
    public final int kind;

    /**
     * Builds a kind 1 listener: third holds the action codes aligned with the dialog rows, and
     * second holds the controls preferences that the toggle codes edit.
     */
    public MenuClickListener(LegacyPlayerActivity legacyPlayerActivity, ArrayList arrayList, ControlsPreferences playbackSettings) {
        this.kind = 1;
        this.first = legacyPlayerActivity;
        this.third = arrayList;
        this.second = playbackSettings;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.third;
        Object obj2 = this.second;
        Object obj3 = this.first;
        int i2 = 0;
        switch (this.kind) {
            case 0:
                int defaultState = InfoActivity.DEFAULT_STATE;
                Context infoContext = (InfoActivity) obj3;
                infoContext.getClass();
                Intent intent = new Intent(infoContext, SearchActivity.class);
                // The clicked index picks the query from the list in third, and second supplies
                // the extra key, so the list must line up with the dialog rows.
                String query = (String) ((ArrayList) obj).get(i);
                infoContext.startActivity(intent.putExtra((String) obj2, query));
                break;
            default:
                ((VotePresenter) obj3).getClass();
                ((VotePresenter) obj3).submitVote((MediaItem3) obj2, i == 0, (ItemRunnable) obj);
                break;
            case 1:
                float[] fArr = LegacyPlayerActivity.speedSteps;
                LegacyPlayerActivity legacyPlayerActivity = (LegacyPlayerActivity) obj3;
                legacyPlayerActivity.getClass();
                ControlsPreferences playbackSettings = (ControlsPreferences) obj2;
                // Maps the row to its action code. With no text tracks, PlayerTask builds codes
                // [3, 7, 6, 5], so row 1 gives 7. With text tracks the list is [3, 4, 7, 6, 5], so
                // row 1 gives 4.
                int intValue = ((Integer) ((ArrayList) obj).get(i)).intValue();
                if (intValue == 4) {
                    // The −0.5 and +0.5 buttons get null listeners here; the show listener
                    // receives the created dialog and takes over their behaviour.
                    AlertDialog create = new AlertDialog.Builder(legacyPlayerActivity).setTitle(R.string.player_subtitle_delay).setMessage(legacyPlayerActivity.getDelayLabel()).setNegativeButton("− 0,5", (DialogInterface.OnClickListener) null).setPositiveButton("+ 0,5", (DialogInterface.OnClickListener) null).setNeutralButton(R.string.player_dialog_close, (DialogInterface.OnClickListener) null).create();
                    create.setOnShowListener(new DialogButtonsShowListener(legacyPlayerActivity, create, 0));
                    create.setOnDismissListener(new PlayerDismissListener(legacyPlayerActivity, 5));
                    create.show();
                    break;
                } else if (intValue == 3) {
                    // When subtitles_design_by_system is true, the caption style dialog gets an
                    // extra message.
                    boolean z = PreferenceManager.getDefaultSharedPreferences(legacyPlayerActivity).getBoolean("subtitles_design_by_system", false);
                    float f = legacyPlayerActivity.getResources().getDisplayMetrics().density;
                    // The adapter starts with an empty list and the activity's screen density; the
                    // EventTask built on it is run once before the builder uses the adapter.
                    TextRowAdapter textRowAdapter = new TextRowAdapter(legacyPlayerActivity, new ArrayList(), f, 0);
                    EventTask eventTask = new EventTask(legacyPlayerActivity, textRowAdapter, 6);
                    CharSequence charSequence = legacyPlayerActivity.sourceTitle;
                    // Falls back to the caption preview string when the activity has no source
                    // title.
                    if (charSequence == null) {
                        charSequence = legacyPlayerActivity.getString(R.string.caption_preview);
                    }
                    legacyPlayerActivity.title = charSequence;
                    eventTask.run();
                    AlertDialog.Builder positiveButton = new AlertDialog.Builder(legacyPlayerActivity).setTitle(R.string.player_caption_style).setAdapter(textRowAdapter, (DialogInterface.OnClickListener) null).setNeutralButton(R.string.player_dialog_close, (DialogInterface.OnClickListener) null).setPositiveButton(R.string.dialog_done, (DialogInterface.OnClickListener) null);
                    if (z) {
                        positiveButton.setMessage(R.string.caption_system_style);
                    }
                    AlertDialog create2 = positiveButton.create();
                    create2.setOnShowListener(new ConfigurableDialogShowListener(legacyPlayerActivity, create2, eventTask, i2));
                    create2.setOnDismissListener(new PlayerDismissListener(legacyPlayerActivity, 3));
                    Window window = create2.getWindow();
                    // The dialog window is kept on the activity before show(); getWindow can
                    // return null, so both later uses are guarded.
                    legacyPlayerActivity.dialogWindow = window;
                    if (window != null) {
                        // 48 is Gravity.TOP and flag 2 is FLAG_DIM_BEHIND, so the dialog sits at
                        // the top without dimming the video behind it.
                        window.setGravity(48);
                        window.clearFlags(2);
                    }
                    create2.show();
                    if (window != null) {
                        // configureWindow runs only after show(), once the dialog's window has its
                        // content attached.
                        legacyPlayerActivity.configureWindow(window);
                        break;
                    }
                } else if (intValue != 7) {
                    Context context = playbackSettings.context;
                    if (intValue == 6) {
                        boolean z2 = !playbackSettings.isSkipIntroButtonEnabled();
                        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("skip_intro_button", z2).apply();
                        break;
                    } else {
                        boolean z3 = !playbackSettings.isSkipIntroEnabled();
                        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("skip_intro", z3).apply();
                        break;
                    }
                } else {
                    ControlsPreferences playback = legacyPlayerActivity.playback;
                    String string = legacyPlayerActivity.getString(R.string.player_never);
                    playback.getClass();
                    // Builds nine labels from timeoutOptions, so that array needs at least nine
                    // entries; a value of 0 or below shows the never string.
                    String[] strArr = new String[9];
                    int i3 = 0;
                    while (true) {
                        int[] iArr = ControlsPreferences.timeoutOptions;
                        if (i3 < 9) {
                            int i4 = iArr[i3];
                            strArr[i3] = i4 > 0 ? legacyPlayerActivity.getString(R.string.player_seconds, Integer.valueOf(i4)) : string;
                            i3++;
                        } else {
                            AlertDialog.Builder title = new AlertDialog.Builder(legacyPlayerActivity).setTitle(R.string.player_controls_timeout);
                            // The stored timeout defaults to 3 seconds when the preference is
                            // absent.
                            int i5 = androidx.preference.PreferenceManager.getDefaultSharedPreferences(legacyPlayerActivity.playback.context).getInt("controls_timeout_s", 3);
                            // Preselect the stored timeout, falling back to the second entry
                            while (true) {
                                if (i2 < 9) {
                                    if (iArr[i2] == i5) {
                                        break;
                                    }
                                    i2++;
                                } else {
                                    i2 = 1;
                                    break;
                                }
                            }
                            title.setSingleChoiceItems(strArr, i2, new PlayerDialogClickListener(legacyPlayerActivity, 1)).setOnDismissListener(new PlayerDismissListener(legacyPlayerActivity, 4)).show();
                            break;
                        }
                    }
                }
                break;
            case 2:
                ((TrackSettingsController) obj3).getClass();
                ((SharedPreferences) obj2).edit().putString("aac_dialog_gain", ((String[]) obj)[i]).apply();
                PlaybackController playbackController = ((TrackSettingsController) obj3).hostActivity.playbackController;
                playbackController.release();
                playbackController.setupPlayer();
                dialogInterface.dismiss();
                break;
        }
    }

    /**
     * General constructor used for kinds 0, 2 and vote; arguments go to first, second and third in
     * order.
     */
    public MenuClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    /**
     * Host object by kind: InfoActivity, LegacyPlayerActivity, TrackSettingsController or
     * VotePresenter.
     */
    public final Object first;
    /**
     * Extra key, controls preferences, SharedPreferences or media item, by kind.
     */
    public final Object second;
    /**
     * Query list, action-code list, gain string array or runnable, by kind.
     */
    public final Object third;
}
