/*
 * Alternately smooth-scrolls a ScrollView's content to its bottom and back to its top, reposting
 * itself on the owner's scrollHandler every four seconds.
 */
package app.util;

import android.widget.ScrollView;

public final class AutoScroller implements Runnable {

    public boolean goingDown;

    public final EpisodeDetailsController owner;
    public final ScrollView host;

    public AutoScroller(EpisodeDetailsController owner, ScrollView host) {
        this.owner = owner;
        this.host = host;
    }

    @Override
    public void run() {
        final int maxScroll = this.host.getChildAt(0).getHeight()
                - this.host.getHeight();
        // Content no taller than the view ends the loop, because nothing is reposted.
        if (maxScroll <= 0) {
            return;
        }
        final boolean wasGoingDown = this.goingDown;
        this.goingDown = !wasGoingDown;
        this.host.smoothScrollTo(0, wasGoingDown ? 0 : maxScroll);
        this.owner.scrollHandler.postDelayed(this, 4000L);
    }
}
