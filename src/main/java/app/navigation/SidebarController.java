/*
 * Holds the shared state and actions behind the catalog screen's sidebar and grid. It requests the
 * next catalog page as the grid nears its loaded end and resets the grid to empty. It also draws
 * the profile avatar and writes the filter summary label. The package's scroll, drawer and key
 * listeners call into it and read its views, list state and busy flag.
 */
package app.navigation;

import android.view.View;
import watch.kino.R;
import app.listeners.RootNavigator;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.Locale;

import app.content.ListState;
import app.util.AppUtils;
import app.util.PageTracker;
import app.views.ViewHolder;
import watch.kino.activity.RootActivity;
import watch.kino.filter.ContentFilter;
import watch.kino.gui.catalog.CatalogGridView;
import watch.kino.model.Country;
import watch.kino.model.MediaItem2;

public final class SidebarController {
    public final RootActivity context;
    public final ListState filters;
    public final ViewHolder views;
    public final RootActivity host;
    public String avatarUrl;
    /**
     * While true, closing the drawer leaves focus, focusability and the parked loader alone.
     */
    public boolean busy;
    public long lastUpdate = System.currentTimeMillis();

    public SidebarController(RootActivity context, ListState filters, ViewHolder views, RootActivity host) {
        this.context = context;
        this.filters = filters;
        this.views = views;
        this.host = host;
    }

    public final void loadNextPageIfNeeded() {
        ViewHolder viewHolder = this.views;
        CatalogGridView catalogGridView = (CatalogGridView) viewHolder.gridView;
        if (catalogGridView != null) {
            PageTracker pageState = this.filters.selection;
            catalogGridView.getFirstVisiblePosition();
            int lastVisiblePosition = ((CatalogGridView) viewHolder.gridView).getLastVisiblePosition();
            // Example: page 2 of 5 loaded with 60 items and last visible position 25 gives 25 + 40
            // = 65 > 60, so page 3 is requested unless it is already in loadedPages; at position
            // 15 the sum is 55 and nothing happens.
            int i = pageState.page + 1;
            // Request the next page once the visible end comes within 40 items of the loaded ones
            if (i <= pageState.pageCount && lastVisiblePosition + 40 > pageState.items.size() && !pageState.loadedPages.contains(i)) {
                RootNavigator rootNavigator = pageState.navigator;
                if (rootNavigator != null) {
                    // The navigator receives the page number; without a navigator the check ends
                    // silently.
                    rootNavigator.playEpisode(i);
                }
            }
        }
    }

    /**
     * Posts a refresh task of type 1 and creates the adapter on first use only. It then empties
     * the items, sets the grid's lastItemId to -1 and selects the first cell.
     */
    public final void resetGrid() {
        ViewHolder viewHolder = this.views;
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) viewHolder.refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new RefreshRunnable(this, 1));
        }
        if (((CatalogGridView) viewHolder.gridView) != null) {
            if (((CatalogAdapter) viewHolder.adapter) == null) {
                CatalogAdapter posterCatalogAdapter = new CatalogAdapter(this.context, (CatalogGridView) viewHolder.gridView);
                viewHolder.adapter = posterCatalogAdapter;
                ((CatalogGridView) viewHolder.gridView).setAdapter(posterCatalogAdapter);
            }
            ((CatalogAdapter) viewHolder.adapter).setItems(Collections.emptyList());
            CatalogGridView catalogGridView = (CatalogGridView) viewHolder.gridView;
            catalogGridView.lastItemId = -1L;
            catalogGridView.setSelection(0);
        }
    }

    /**
     * Picks the avatar source in order: a stored pixel_avatar index from 0 to 33 draws a generated
     * avatar; otherwise avatarUrl is loaded through Glide with the default drawable as placeholder
     * and error image; otherwise the default drawable is shown.
     */
    public final void updateAvatar(CircleImageView circleImageView) {
        RootActivity context = this.context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        int pixelAvatarId = -1;
        int storedAvatarId = preferences.getInt("pixel_avatar", -1);
        // Indexes outside 0 to 33, and a missing value (-1), count as no pixel avatar.
        if (storedAvatarId >= 0 && storedAvatarId < 34) {
            pixelAvatarId = storedAvatarId;
        }
        if (pixelAvatarId >= 0) {
            // Clearing the view cancels any pending Glide load, so a URL request still in flight
            // cannot overwrite the drawn bitmap.
            com.bumptech.glide.Glide.with(context).clear(circleImageView);
            Bitmap avatar;
            if (pixelAvatarId >= 0 && pixelAvatarId < 34) {
                float size = 300;
                float center = size / 2.0F;
                float outerRing = size * 0.075F;
                float innerRing = size * 0.05F;
                // Sprite size is 300 - (22.5 + 15) * 2 = 225 pixels.
                Bitmap sprite = AppUtils.createAvatarBitmap(pixelAvatarId, Math.round(size - (outerRing + innerRing) * 2.0F * 1.0F), 4);
                if (sprite != null) {
                    avatar = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(avatar);
                    // Flag 1 is Paint.ANTI_ALIAS_FLAG.
                    Paint paint = new Paint(1);
                    int color = AppUtils.avatarSprites[pixelAvatarId].color;
                    paint.setStyle(Paint.Style.FILL);
                    // Layers, for a size of 300: an outer disc of radius 150 with one gradient,
                    // then a disc of radius 127.5 with the gradient reversed, which leaves a 22.5
                    // band as the ring. Next comes a background disc of radius 120 in the sprite's
                    // colour scaled by 0.6, and the sprite is clipped to radius 114.75.
                    paint.setShader(new LinearGradient(0.0F, 0.0F, size, size, -855310, -14013910, Shader.TileMode.CLAMP));
                    canvas.drawCircle(center, center, center, paint);
                    paint.setShader(new LinearGradient(0.0F, 0.0F, size, size, -14013910, -855310, Shader.TileMode.CLAMP));
                    float ringRadius = center - outerRing;
                    canvas.drawCircle(center, center, ringRadius, paint);
                    paint.setShader(null);
                    float backgroundRadius = ringRadius - 0.5F * innerRing;
                    paint.setColor(AppUtils.scaleColor(0.6F, color));
                    canvas.drawCircle(center, center, backgroundRadius, paint);
                    // Clip the sprite to the inner circle
                    Path path = new Path();
                    float spriteRadius = backgroundRadius - 0.35F * innerRing;
                    path.addCircle(center, center, spriteRadius, Path.Direction.CW);
                    canvas.save();
                    canvas.clipPath(path);
                    // Centres the sprite; a 225 sprite gets an offset of 37.5 on each axis.
                    float offset = (300 - sprite.getWidth()) / 2.0F;
                    canvas.drawBitmap(sprite, offset, offset, null);
                    canvas.restore();
                    paint.setStyle(Paint.Style.STROKE);
                    // A stroke 10.5 wide is drawn over the clip edge, framing the sprite circle.
                    paint.setStrokeWidth(0.7F * innerRing);
                    paint.setShader(new LinearGradient(0.0F, 0.0F, size, size, -1728053248, 0, Shader.TileMode.CLAMP));
                    canvas.drawCircle(center, center, spriteRadius, paint);
                    paint.setShader(null);
                } else {
                    avatar = null;
                }
            } else {
                avatar = null;
            }
            // A null bitmap, left when sprite creation fails, clears the view's image.
            circleImageView.setImageBitmap(avatar);
        } else if (this.avatarUrl != null) {
            com.bumptech.glide.Glide.with(context).load(this.avatarUrl).placeholder(R.drawable.avatar).error(R.drawable.avatar).into(circleImageView);
        } else {
            com.bumptech.glide.Glide.with(context).clear(circleImageView);
            circleImageView.setImageResource(R.drawable.avatar);
        }
    }

    public final void updateFilterLabel() {
        ListState listState = this.filters;
        boolean applied = listState.filter.getPaging().enabled;
        ViewHolder viewHolder = this.views;
        ((Spinner) viewHolder.sortSpinner).setVisibility(applied ? View.GONE : View.VISIBLE);
        ((TextView) viewHolder.titleView).setVisibility(!applied ? View.GONE : View.VISIBLE);
        TextView textView = (TextView) viewHolder.titleView;
        Locale.getDefault();
        ContentFilter contentFilter = listState.filter.getPaging();
        StringBuilder sb = new StringBuilder();
        int sortIndex = contentFilter.sortIndex;
        // 0 means not set; otherwise the value is a 1-based index. Sort index 3 needs at least 3
        // items and appends the third item's title.
        if (sortIndex != 0 && contentFilter.filter(contentFilter.typeIndex, true).getItems().size() > sortIndex - 1) {
            sb.append(((MediaItem2) contentFilter.filter(contentFilter.typeIndex, true).getItems().get(sortIndex - 1)).getTitle());
            sb.append(" ");
        }
        int yearFrom = contentFilter.yearFrom;
        if (yearFrom != 0) {
            // A non-zero value is a 1-based index into the source list, and the name found there
            // is appended.
            sb.append(((Country) contentFilter.sourceList.getItems().get(yearFrom - 1)).getName());
            sb.append(" ");
        }
        int yearTo = contentFilter.yearTo;
        // -1 means not set; any other value indexes SORT_BY_LABELS directly.
        if (yearTo != -1) {
            sb.append(ContentFilter.SORT_BY_LABELS[yearTo]);
            sb.append(" ");
        }
        // Mode 1 shows an exact value or a range, and any other non-zero mode a minimum, with
        // stored values shifted up by one. viewsFrom 6 and viewsTo 7 give "КП=7-8", equal values
        // give "КП=7", and another mode gives "КП>=7".
        int kinopoiskMode = contentFilter.kinopoiskTo;
        if (kinopoiskMode != 0) {
            int viewsFrom = contentFilter.viewsFrom;
            int kinopoiskMin = viewsFrom + 1;
            int viewsTo = contentFilter.viewsTo;
            int kinopoiskMax = viewsTo + 1;
            if (kinopoiskMode == 1) {
                if (viewsFrom == viewsTo) {
                    sb.append("КП=");
                    sb.append(kinopoiskMin);
                    sb.append(" ");
                } else {
                    sb.append("КП=");
                    sb.append(kinopoiskMin);
                    sb.append("-");
                    sb.append(kinopoiskMax);
                    sb.append(" ");
                }
            } else {
                sb.append("КП>=");
                sb.append(kinopoiskMin);
                sb.append(" ");
            }
        }
        // Same scheme as above, using statusIndex and countryIndex under the IMDB prefix.
        int imdbMode = contentFilter.periodIndex;
        if (imdbMode != 0) {
            int statusIndex = contentFilter.statusIndex;
            int imdbMin = statusIndex + 1;
            int countryIndex = contentFilter.countryIndex;
            int imdbMax = countryIndex + 1;
            if (imdbMode == 1) {
                if (statusIndex == countryIndex) {
                    sb.append("IMDB=");
                    sb.append(imdbMin);
                    sb.append(" ");
                } else {
                    sb.append("IMDB=");
                    sb.append(imdbMin);
                    sb.append("-");
                    sb.append(imdbMax);
                    sb.append(" ");
                }
            } else {
                sb.append("IMDB>=");
                sb.append(imdbMin);
                sb.append(" ");
            }
        }
        // Years are stored as offsets from 1912. With mode 1, offsets 100 and 110 give
        // "2012-2022", equal offsets give a single year, and any other mode gives ">=2012".
        int yearMode = contentFilter.ratingFrom;
        if (yearMode != 0) {
            int ratingTo = contentFilter.ratingTo;
            int yearMin = ratingTo + 1912;
            int kinopoiskFrom = contentFilter.kinopoiskFrom;
            int yearMax = kinopoiskFrom + 1912;
            if (yearMode == 1) {
                if (ratingTo == kinopoiskFrom) {
                    sb.append(yearMin);
                    sb.append(" ");
                } else {
                    sb.append(yearMin);
                    sb.append("-");
                    sb.append(yearMax);
                    sb.append(" ");
                }
            } else {
                sb.append(">=");
                sb.append(yearMin);
                sb.append(" ");
            }
        }
        int genreIndex = contentFilter.genreIndex;
        if (genreIndex != 0) {
            // A non-zero index selects a label from PERIOD_LABELS.
            sb.append(ContentFilter.PERIOD_LABELS[genreIndex]);
            sb.append(" ");
        }
        // Each part ends with a space, so the text keeps a trailing space whenever any part was
        // added; with no parts, only the prefix and one space remain.
        textView.setText("ФИЛЬТР " + ((Object) sb));
    }
}
