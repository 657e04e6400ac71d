/*
 * Mutable holder of view references with no behaviour of its own; every field stays null until
 * something assigns it.
 */
package ui;

import android.view.View;
import android.widget.TextView;

/**
 * The action buttons of the info screen, and the label shown over an offline copy.
 */
public final class ActionButtons {
    public View downloadButton;
    public View watchButton;
    public View detailsButton;
    public View favoriteButton;
    public View seasonsButton;
    public View shareButton;
    public TextView offlineLabel;
}
