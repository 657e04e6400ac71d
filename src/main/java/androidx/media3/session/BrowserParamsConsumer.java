/*
 * Holds a browser, a query string, a count and library params. On accept it passes them, with the
 * received object cast to MediaBrowser.Listener, to one of two static notify methods on
 * MediaBrowserImplBase.
 */
package androidx.media3.session;

import androidx.media3.common.util.Consumer;

public final class BrowserParamsConsumer implements Consumer
{
    /**
     * Kind 0 selects the first notify method; any other value, negative ones included, selects the
     * second.
     */
    public final int kind;
    public final MediaBrowserImplBase browser;
    public final String query;
    public final int count;
    public final MediaLibraryService.LibraryParams params;
    
    public BrowserParamsConsumer(final MediaBrowserImplBase browser, final String query, final int count, final int kind, final MediaLibraryService.LibraryParams params) {
        this.kind = kind;
        this.browser = browser;
        this.query = query;
        this.count = count;
        this.params = params;
    }
    
    @Override
    public final void accept(final Object o) {
        switch (this.kind) {
            case 0:
                MediaBrowserImplBase.notifyFirstBrowserListener(this.browser, this.query, this.count, this.params, (MediaBrowser.Listener)o);
                return;
            default:
                MediaBrowserImplBase.notifySecondBrowserListener(this.browser, this.query, this.count, this.params, (MediaBrowser.Listener)o);
                return;
        }
    }
}
