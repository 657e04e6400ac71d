/*
 * Opens the next screen for a tapped row, with target cast to a different type for each mode. Mode
 * 0 stores a bookmark folder in the activity's state and opens the bookmark screen. Modes 1 and 2
 * open the info screen for a history or search result through a "video_id" extra. Mode 3 starts
 * playback of a TV channel stream. Other modes choose an entry in a searchable spinner and close
 * its dialog. Every screen except the spinner dialog is started for a result.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import app.intent.IntentExtras;
import app.logging.DebugLog;
import app.util.AppUtils;
import app.widget.OnItemChosenListener;
import app.widget.SearchableListDialog;

import watch.kino.activity.BookmarkActivity;
import watch.kino.activity.BookmarksActivity;
import watch.kino.activity.ISeeActivity;
import watch.kino.activity.InfoActivity;
import watch.kino.activity.PlayerActivity;
import watch.kino.activity.SearchActivity;
import watch.kino.activity.TVActivity;
import watch.kino.model.Folder;
import watch.kino.model.MediaEntry;
import watch.kino.model.MediaItem3;
import watch.kino.model.PlaybackQueue;
import watch.kino.model.PlayerSettings;
import watch.kino.model.ShowState;
import watch.kino.model.VideoSource;
import watch.kino.widget.SearchableSpinner;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final int mode;

    public final Object target;

    public ItemClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                final BookmarksActivity bookmarksActivity = (BookmarksActivity) target;
                // The tapped position is recorded even when no folder exists there.
                bookmarksActivity.selectedPosition = position;
                // A position at or beyond the category count gives null, and then nothing is
                // opened.
                Folder categoryItem = position < bookmarksActivity.state.getCategories().size() ? (Folder) bookmarksActivity.state.getCategories().get(position) : null;
                if (categoryItem != null) {
                    // The chosen folder travels through the shared state object, not as an intent
                    // extra.
                    bookmarksActivity.state.setCategoryList((Folder) bookmarksActivity.state.getCategories().get(position));
                    final Intent categoryIntent = new Intent(bookmarksActivity, BookmarkActivity.class);
                    bookmarksActivity.startActivityForResult(categoryIntent, 0);
                    break;
                }
                break;
            case 1:
                final ISeeActivity iSeeActivity = (ISeeActivity) target;
                iSeeActivity.selectedPosition = position;
                MediaItem3 item = (MediaItem3) iSeeActivity.history.getItems().get(position);
                // Items without an id are skipped. putInt unboxes the id, so without this null
                // check a missing id would throw.
                if (item.getId() != null) {
                    iSeeActivity.history.setSelectedItem(item);
                    Intent intent = new Intent(iSeeActivity, InfoActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putInt("video_id", item.getId());
                    intent.putExtras(bundle);
                    iSeeActivity.startActivityForResult(intent, 0);
                    break;
                }
                break;
            case 2:
                final SearchActivity searchActivity = (SearchActivity) target;
                item = (MediaItem3) searchActivity.results.get(position);
                if (item.getId() != null) {
                    // Only results that have an id are added to search history, and the keyboard
                    // is hidden before the info screen opens.
                    AppUtils.addSearchQuery(searchActivity, item.getTitle());
                    searchActivity.hideKeyboard();
                    searchActivity.state.setSelectedItem(item);
                    Intent intent = new Intent(searchActivity, InfoActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putInt("video_id", item.getId());
                    intent.putExtras(bundle);
                    searchActivity.startActivityForResult(intent, 0);
                    break;
                }
                break;
            case 3:
                final TVActivity tvActivity = (TVActivity) target;
                final VideoSource channel = (VideoSource) tvActivity.channelList.getFilters().get(position);
                // This first settings object uses the channel title as player package and has a
                // one-entry queue; it is stored on the channel list. A separate settings object is
                // built below for the playback intent.
                PlayerSettings settings = new PlayerSettings();
                settings.setAutoPlay(true);
                settings.setPlayerPackage(channel.getTitle());
                MediaEntry entry = new MediaEntry();
                settings.setNetwork(new PlaybackQueue(entry));
                entry.setUrl(channel.getStream());
                entry.setTitle(channel.getTitle());
                // The watch time is saved in "tv_channels_watched" under "ch_" plus the channel
                // id, so id 12 gives the key "ch_12". Channels without an id are not recorded.
                if (channel.getId() != null) {
                    final long timestamp = System.currentTimeMillis();
                    final SharedPreferences preferences = tvActivity.getSharedPreferences("tv_channels_watched", Context.MODE_PRIVATE);
                    preferences.edit().putLong("ch_" + channel.getId(), timestamp).apply();
                }
                tvActivity.channelList.setSettings(settings);
                tvActivity.channelList.setCurrentFilter(channel);
                final ShowState state = IntentExtras.readState(tvActivity.getIntent());
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(tvActivity);
                // Any value other than "internal" produces a generic ACTION_VIEW intent for the
                // stream URI, which any app that handles it can take.
                final String playerType = sharedPreferences.getString("video_palyer", "internal");
                try {
                    final String title = channel.getTitle();
                    final String uri = channel.getStream();
                    entry = new MediaEntry();
                    entry.setUrl(uri);
                    entry.setTitle(title);
                    settings = new PlayerSettings();
                    settings.setAutoPlay(true);
                    settings.setTitle(title);
                    settings.setSubtitleLanguage(uri);
                    settings.setNetwork(new PlaybackQueue(entry));
                    // The state read from the activity's intent is reused with no selected item
                    // and with the new settings. It is attached to the intent only for the
                    // internal player.
                    state.setSelectedItem(null);
                    state.setSettings(settings);
                    Intent intent = playerType.equals("internal") ? new Intent(tvActivity, PlayerActivity.class) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    if (playerType.equals("internal")) {
                        IntentExtras.putState(intent, state);
                    }
                    // setDataAndType sets the same URI again and adds the video MIME type, so
                    // external players can also match the intent by type.
                    intent.setDataAndType(Uri.parse(uri), "video/*");
                    intent.putExtra("title", title);
                    intent.putExtra("forcename", title);
                    tvActivity.startActivityForResult(intent, 0x8001);
                } catch (Exception e) {
                    // An ActivityNotFoundException from starting an external player lands here, as
                    // does any other exception in the block. The user gets a short snackbar and
                    // the message is logged.
                    Snackbar
                            .make(
                                    tvActivity.findViewById(android.R.id.content),
                                    "Please install any video player (MX Player for example)!",
                                    Snackbar.LENGTH_SHORT)
                            .show();
                    final Object[] data = {e.getLocalizedMessage()};
                    DebugLog.logError(data);
                }
                break;
            default:
                final SearchableListDialog dialog = (SearchableListDialog) target;
                OnItemChosenListener spinner = dialog.listener;
                // The tapped position refers to the dialog's adapter, so the item is mapped back
                // to its index in the spinner's own items list.
                final Object item_ = dialog.adapter.getItem(position);
                final SearchableSpinner searchableSpinner = (SearchableSpinner) spinner;
                searchableSpinner.setSelection(searchableSpinner.items.indexOf(item_));
                // On first use the spinner's items adapter is installed, and the selection is set
                // again against that adapter.
                if (!searchableSpinner.adapterSet) {
                    searchableSpinner.adapterSet = true;
                    searchableSpinner.setAdapter(searchableSpinner.itemsAdapter);
                    searchableSpinner.setSelection(searchableSpinner.items.indexOf(item_));
                }
                dialog.getDialog().dismiss();
                break;
        }
    }
}
