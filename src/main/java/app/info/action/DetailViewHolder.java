/*
 * Holder of public view fields for the Info screen, grouped by header, texts, ratings, badges,
 * buttons, lists and comments. It has no logic of its own, so any code that reads a field must
 * check it for null first.
 */
package app.info.action;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * The Info screen's views, filled in InfoActivity.onCreate. Views a layout lacks stay null.
 */
public final class DetailViewHolder {

    // Header, artwork and loading state
    public AVLoadingIndicatorView loadingIndicator;
    /** A progress view; the info layouts have none, so it stays null. */
    public View progress;
    /**
     * root, header and focusTarget are plain View, so any view class fits them, and code needing
     * more must cast.
     */
    public View root;
    public View header;
    public View focusTarget;
    public ImageView backdrop;
    public ImageView poster;
    public CollapsingToolbarLayout collapsingToolbar;

    // Titles and texts
    public TextView title;
    public TextView originalTitleView;
    public TextView titleLabel;
    public TextView typeLabel;
    public TextView statusView;
    public TextView metaView;
    public TextView ageRating;
    public TextView qualityLabel;
    public TextView descriptionView;
    public TextView expandToggle;
    public TextView genresView;
    public TextView genresText;
    public TextView directorsView;
    public TextView studioText;
    public TextView voiceText;
    public TextView label1;
    public TextView label2;
    public TextView infoRow1;
    public TextView infoRow2;
    public TextView infoRow3;
    public TextView durationText;
    public TextView durationLabel;
    public TextView createdDate;
    public TextView createdLabel;

    // Ratings
    public View ratingRow;
    public TextView ratingText;
    public TextView votesText;
    public TextView votesLabel;
    public TextView viewsText;
    public TextView viewsLabel;
    public View imdbRow;
    public TextView imdbText;
    public View kpRow;
    public TextView kpText;
    public View extraRatingRow;
    public TextView extraRatingText;

    // Badges and rows
    public View featureBadge;
    public View subtitlesBadge;
    public View primaryBadge;
    public View secondaryBadge;
    public View audioRow;
    public TextView audioView;
    public View extraRow;
    public View leftSection;
    public TextView leftText;
    public View rightSection;
    public TextView rightText;
    public View chip1;
    public View chip2;
    public View chip3;
    public View chip4;
    public View chip5;
    /**
     * genreChips is a ViewGroup, so chips can be added to it as children.
     */
    public ViewGroup genreChips;

    // Buttons
    public Button playButton;
    public View trailerButton;
    public View bookmarkButton;
    public View markButton;
    public TextView episodesButton;
    public View randomEpisodeButton;
    public View externalLinkButton;
    public View buttonWatch;
    public View buttonBookmark;
    public View buttonSubscribe;
    public View buttonMore;
    public View moreButton;

    // Lists
    public TextView similarTitle;
    public RecyclerView similarList;
    public TextView castTitle;
    public RecyclerView castList;
    public View tagsHeader;
    public RecyclerView tagsList;
    public View chipsSection;
    public ViewGroup chipGroup;

    // Comments block
    public View container;
    public TextView countText;
}
