/*
 * Dialog callback for a failed list load: confirming calls owner.loadItems with the stored values,
 * while cancelling finishes the owner's activity.
 */
package app.content;

import watch.kino.filter.ContentFilter;

import app.util.DialogCallback;

public final class RetryCallback implements DialogCallback {
    public final ContentFilter sortOption;
    public final String title, subtitle, hint;
    public final int kind;
	public final boolean reload;
    public final ContentListController owner;

    @Override
    public void onCancelled() {
        owner.activity.finish();
    }

    @Override
    public void onConfirmed() {
        owner.loadItems(kind, hint, title, subtitle, sortOption, reload);
    }

    /**
     * Arguments are stored so that loadItems later receives them in this constructor's own order.
     */
    public RetryCallback(ContentListController wrapper, int contentId, String contentType, String watchTitle, String contentId2, ContentFilter filter, boolean reload) {
        owner = wrapper;
		kind = contentId;
		title = watchTitle;
        subtitle = contentId2;
        hint = contentType;
		sortOption = filter;
        this.reload = reload;
	}
}
