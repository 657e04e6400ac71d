/*
 * An RxJava observer whose mode, fixed at construction, decides how each value is read and which
 * part of the info screen changes. Mode 0 reads a list of similar titles and fills the
 * similar-titles list through the activity's DataController. Mode 1 reads a notification response
 * and only logs. Any other mode reads a media list and builds genre chips or a more button. Each
 * branch ignores responses without status 200 or without their payload, and onError reports only
 * in mode 1.
 */
package app.info;

import android.view.View;
import watch.kino.R;
import app.kino.ui.EpisodeAdapter3;

import com.google.android.material.chip.Chip;

import app.ui.CallbackHandler;

import io.reactivex.disposables.Disposable;

import java.util.List;

import app.listeners.InfoCallback;
import app.listeners.ViewActionClickListener;

import app.logging.LogHolder;

import io.reactivex.Observer;

import app.kino.info.StateHolder;

import app.info.action.DataController;
import app.info.action.DetailViewHolder;

import watch.kino.activity.InfoActivity;
import watch.kino.model.ListResponse;
import watch.kino.model.MediaInfo;
import watch.kino.model.MediaItem3;
import watch.kino.model.MediaListResponse;
import watch.kino.model.NotificationInfo;
import watch.kino.model.NotificationResponse;

public final class InfoResponseHandler implements Observer<Object> {
    public final int state;
    public final StateHolder host;

    /**
     * The timestamp is not kept; only the mode and the host are stored.
     */
    public InfoResponseHandler(StateHolder host, long timestamp, int mode) {
        this.state = mode;
        this.host = host;
    }

    private void completeList() {}

    private void completeNotification() {}

    private void completeMediaList() {}

    private void failList(Throwable error) {}

    private void failNotification(Throwable error) {}

    private void subscribeList(Disposable disposable) {}

    private void subscribeNotification(Disposable disposable) {}

    private void subscribeMediaList(Disposable disposable) {}

    @Override
    public final void onNext(Object result) {
        switch (this.state) {
            case 0:
                ListResponse postersResponse = (ListResponse) result;
                StateHolder host = this.host;
                // Liveness is checked on host.primary, while the controller is taken from
                // host.tertiary.
                if (postersResponse != null && postersResponse.getStatus() != null && postersResponse.getStatus().intValue() == 200 && postersResponse.getItems() != null && !((InfoActivity) host.primary).isFinishing()) {
                    List<MediaItem3> items = postersResponse.getItems();
                    DataController dataController = ((InfoActivity) host.tertiary).dataController;
                    dataController.getClass();
                    // An empty list hides the title and the list but still installs an adapter
                    // over the empty list.
                    boolean isEmpty = items.isEmpty();
                    DetailViewHolder detailViewHolder = dataController.views;
                    detailViewHolder.similarTitle.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
                    detailViewHolder.similarList.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
                    // Each similar item gets an InfoCallback on the activity with action code 2.
                    detailViewHolder.similarList.setAdapter(new EpisodeAdapter3(items, dataController.settings.compactLayout, dataController.settings.label, new InfoCallback(dataController.infoActivity, 2)));
                }
                break;
            case 1:
                NotificationResponse notificationResponse = (NotificationResponse) result;
                System.currentTimeMillis();
                Object[] args = new Object[0];
                LogHolder.DebugLog.getClass();
                CallbackHandler.logVerbose(args);
                // Mode 1 reads the type id and host.secondary but changes no view.
                if (notificationResponse != null && notificationResponse.getStatus() != null && notificationResponse.getStatus().intValue() == 200 && notificationResponse.getNotification() != null) {
                    NotificationInfo notification = notificationResponse.getNotification();
                    if (notification != null) {
                        notification.getTypeId();
                    }
                    Object obj = this.host.secondary;
                    CallbackHandler.logVerbose();
                    break;
                }
                break;
            default:
                MediaListResponse mediaListResponse = (MediaListResponse) result;
                System.currentTimeMillis();
                Object[] args2 = new Object[0];
                LogHolder.DebugLog.getClass();
                CallbackHandler.logVerbose(args2);
                if (mediaListResponse != null && mediaListResponse.getStatus() != null && mediaListResponse.getStatus().intValue() == 200 && mediaListResponse.getItems() != null) {
                    CallbackHandler.logVerbose(mediaListResponse.getItems().size());
                    List<MediaInfo> items2 = mediaListResponse.getItems();
                    DataController dataController2 = ((InfoActivity) this.host.tertiary).dataController;
                    dataController2.getClass();
                    boolean isEmpty2 = items2.isEmpty();
                    DetailViewHolder detailViewHolder2 = dataController2.views;
                    // The section shows only for a non-empty list, and the layout is refreshed in
                    // both cases.
                    detailViewHolder2.chipsSection.setVisibility(!isEmpty2 ? View.VISIBLE : View.GONE);
                    dataController2.infoActivity.refreshLayout();
                    if (!isEmpty2) {
                        // A compact layout wires one more button that receives the whole list with
                        // action code 10; otherwise each item becomes its own chip with action
                        // code 11.
                        if (dataController2.settings.compactLayout) {
                            detailViewHolder2.moreButton.setOnClickListener(new ViewActionClickListener(dataController2, items2, 10));
                        } else if (detailViewHolder2.chipGroup != null) {
                            // Clearing first keeps repeated responses from stacking duplicate
                            // chips.
                            detailViewHolder2.chipGroup.removeAllViews();
                            for (MediaInfo mediaInfo : items2) {
                                // Inflated without attaching, so the chip can be configured before
                                // addView attaches it.
                                Chip chip = (Chip) dataController2.activity.getLayoutInflater().inflate(R.layout.item_genre_chip, detailViewHolder2.chipGroup, false);
                                chip.setText(mediaInfo.getTitle());
                                chip.setOnClickListener(new ViewActionClickListener(dataController2, mediaInfo, 11));
                                detailViewHolder2.chipGroup.addView(chip);
                            }
                        }
                    }
                    break;
                }
                break;
        }
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        int i = this.state;
    }

    @Override
    public final void onComplete() {
        int i = this.state;
    }

    @Override
    public final void onError(Throwable error) {
        // Only mode 1 reports errors; the other modes swallow them.
        switch (this.state) {
            case 0:
                return;
            case 1:
                LogHolder.report();
                return;
            default:
                return;
        }
    }

    /**
     * Defaults to mode 0, the similar-titles branch.
     */
    public InfoResponseHandler(StateHolder host) {
        this.state = 0;
        this.host = host;
    }
}
