/*
 * Serves two roles chosen by the constructor: a retry action for CatalogLoadCallback dialogs and a
 * popup menu listener for DownloadHelper2. Each role stores different objects in the same loosely
 * typed fields, and kind records which role applies: 0 or 1 for retry, 2 for the menu. onResult
 * casts the fields back into loadItems arguments. onMenuItemClick reads a choice list, the item
 * and an action code to start a download or share a link.
 */
package app.content;

import android.content.Intent;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import java.io.Serializable;
import java.util.ArrayList;

import app.callbacks.BooleanCallback;
import app.logging.DebugLog;

import watch.kino.filter.ContentFilter;

import common.FileNameUtil;

import app.util.DialogUtils;
import app.util.DownloadHelper2;
import app.util.PlaybackUtils;

import watch.kino.App;
import watch.kino.model.MediaItem3;

public final class ItemMenuAction implements BooleanCallback, PopupMenu.OnMenuItemClickListener {
    /**
     * Field meanings depend on the constructor used, and each method casts them for its own role,
     * so onResult must only run on a retry instance and onMenuItemClick only on a menu instance.
     */
    public final Object owner;
    public final Serializable choices;
    public final Serializable media;
    public final int position;
    public final Object activity;
	public final Object anchorView;
	public final int kind;

    @Override
    public void onResult(boolean confirmed) {
		// Both branches do the same thing: the dialog result is ignored and the stored request is
		// repeated with reload false.
		switch (kind) {
			case 0:
				CatalogLoadCallback wrapper = (CatalogLoadCallback) owner;
				// position carries the page number from the callback, and the other fields return
				// in the order they were stored.
				wrapper.owner.loadItems(position, (String) choices, (String) media, (String) activity, (ContentFilter) anchorView, false);
				break;
			default:
				wrapper = (CatalogLoadCallback) owner;
				wrapper.owner.loadItems(position, (String) choices, (String) media, (String) activity, (ContentFilter) anchorView, false);
				break;
		}
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        DownloadHelper2 downloader = (DownloadHelper2) owner;
        int id = menuItem.getItemId();
        // The menu item id is used as an index into choices, so menu items must be numbered from 0
        // in list order.
        Pair<String, Pair<Integer, Integer>> choice = ((ArrayList<Pair<String, Pair<Integer, Integer>>>) choices).get(id);
        MediaItem3 currentItem = (MediaItem3) media;

        // -1 marks values that do not apply: season and episode for a film, quality for a series.
        int season = -1;
        int episode = -1;
        int quality = -1;
        if (PlaybackUtils.isSerial(currentItem)) {
            season = choice.second.first;
            episode = choice.second.second;
        } else {
            quality = choice.second.first;
        }
        AppCompatActivity activity1 = (AppCompatActivity) activity;
        // Action 3 shares a link; any other action downloads, with action 1 passed as true.
        if (position != 3) {
            downloader.startDownload(currentItem, PlaybackUtils.getQualityList(currentItem, quality, season, episode), position == 1, choice.first, activity1, (View) anchorView);
        } else {
            // share a link to the chosen quality or episode
            final String cast = quality != -1 ? FileNameUtil.withSuffix(quality, "p") : "s" + season + "e" + episode;
            // Example: season 2, episode 5 of a series gives "s2e5" and the path "/s2e5" after the
            // item id.
            final String path = "/" + cast;
            String uri1 = "https://media.example/item/view/" + currentItem.getId() + path;
            Intent intent1 = new Intent(android.content.Intent.ACTION_SEND);
            intent1.setType("text/plain");
            intent1.putExtra(android.content.Intent.EXTRA_TEXT, uri1);
            // The subject is the title of the playback info built for the same season, episode and
            // quality.
            intent1.putExtra(android.content.Intent.EXTRA_SUBJECT, App.getSession().buildPlaybackInfo(currentItem, season, episode, quality, null).getTitle());
            try {
                activity1.startActivity(Intent.createChooser(intent1, "Послать линк"));
            } catch (Exception e1) {
                DialogUtils.showInfo(activity1, "Ошибка отправки ссылки!");
                Object[] args = {e1.getLocalizedMessage()};
                DebugLog.logError(args);
            }
        }
        // Returning true marks the click as handled in both branches.
        return true;
    }

    /**
     * The retry role stores media, type and container in choices, media and activity, and the
     * filter in anchorView. onResult passes them back to loadItems in that order.
     */
    public ItemMenuAction(CatalogLoadCallback owner, int position, String media, String type, String container, ContentFilter filter, int kind) {
		// Kind is 0 when built from a connection failure and 1 from a server error code.
		this.kind = kind;
		this.owner = owner;
		this.position = position;
		this.choices = media;
		this.media = type;
		this.activity = container;
		this.anchorView = filter;
	}
    /**
     * Menu role: kind is fixed to 2 and position holds the action code.
     */
    public ItemMenuAction(DownloadHelper2 downloader, ArrayList<Pair<String, Pair<Integer, Integer>>> choices, MediaItem3 currentItem, int action, AppCompatActivity activity1, View anchorView) {
		kind = 2;
		this.owner = downloader;
		this.choices = choices;
		this.media = currentItem;
		this.position = action;
		this.activity = activity1;
		this.anchorView = anchorView;
	}
}
