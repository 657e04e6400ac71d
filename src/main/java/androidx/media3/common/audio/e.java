/*
 * Bundles a small UI, preference or network-cache task with its two operands so that it can be
 * handed off as a Runnable and run later. The constructor only stores the kind and the operands.
 * run() reads them, casts each operand to what the chosen case needs, and does that case's work
 * inline on whatever thread calls it. The cases share no state among themselves.
 */
package androidx.media3.common.audio;

import app.logging.DebugLog;

import app.kino.info.StateHolder;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;

import app.settings.ConfirmClickListener;
import app.settings.SettingsFragment;
import app.settings.ViewFocusRunnable;

import app.util.CacheLookup;
import app.util.RecentListCache;
import app.util.TitleTextUtils;

import callbacks.UpdateCallback;

import app.core.CachedList;

import app.logging.LogHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;

import feed.FeedItem;
import kotlin.Triple;

import watch.kino.App;
import watch.kino.model.DeviceResponse;
import watch.kino.screensaver.ScreensaverService;

/**
 * Runs one of several tasks chosen by kind, each casting n and o to the types it expects. The
 * shrunk build's library-only kinds (0 to 16, 19, 20, 28 and the default), which call private
 * members of media3, room, window, work and Firebase, are not kept.
 */
public final class e implements Runnable {
    // Selects which task run() performs.
    public final int m;
    // First and second objects the selected task acts on.
    public final Object n;
    public final Object o;

    /**
     * Arguments arrive as (first, second, kind), but the fields hold m = kind, n = first and o =
     * second.
     */
    public e(Object first, Object second, int kind) {
        this.m = kind;
        this.n = first;
        this.o = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A kind whose objects have different types throws ClassCastException; unlisted kinds do
        // nothing.
        switch (this.m) {
            case 17:
                DeviceResponse model = SettingsFragment.settingsModel;
                SettingsFragment settingsFragment = (SettingsFragment) this.n;
                // The focus runnable runs only while the fragment is still added to its activity.
                if (settingsFragment.isAdded()) {
                    ((ViewFocusRunnable) this.o).run();
                    break;
                }
                break;
            case 18:
                DeviceResponse model2 = SettingsFragment.settingsModel;
                SettingsFragment settingsFragment2 = (SettingsFragment) this.n;
                TextView textView = new TextView(settingsFragment2.getActivity());
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // Builds the dialog text line by line and appends a newline after each line, so
                // the last line also ends with one.
                for (String line : ((String) this.o).split("\n")) {
                    int length = spannableStringBuilder.length();
                    spannableStringBuilder.append((CharSequence) line).append('\n');
                    int indexOf = line.indexOf("-> ");
                    if (indexOf != -1) {
                        // start points just past the three-character marker. For example, in "GET
                        // /a -> 404 x" indexOf is 7, so start is 10, and "404 " fails the 200
                        // check.
                        int start = indexOf + 3;
                        // Lines whose status after "-> " is not 200 are shown in red.
                        if (!line.startsWith("200 ", start)) {
                            // The span starts at the builder's length before the append, so it
                            // covers the line's own characters and leaves the newline uncolored;
                            // flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                            spannableStringBuilder.setSpan(new ForegroundColorSpan(-65536), length, line.length() + length, 33);
                        }
                    }
                }
                textView.setText(spannableStringBuilder);
                // Selectable text lets the log be copied, and wrapping it in a ScrollView keeps
                // long logs reachable inside the dialog.
                textView.setTextIsSelectable(true);
                textView.setPadding(24, 16, 24, 16);
                ScrollView scrollView = new ScrollView(settingsFragment2.getActivity());
                scrollView.addView(textView);
                // The negative button is handled by ConfirmClickListener kind 0; the positive
                // button has no listener and just closes the dialog.
                new AlertDialog.Builder(settingsFragment2.getActivity()).setTitle("Лог тайминга API").setView(scrollView).setNegativeButton("Очистить", new ConfirmClickListener(0)).setPositiveButton("OK", null).show();
                break;
            case 21:
                ScreensaverService screensaverService = (ScreensaverService) this.n;
                // Results that arrive after the screensaver is no longer active are dropped.
                if (screensaverService.active) {
                    // Shuffles a copy so the caller's list keeps its order. It then replaces
                    // sources completely with one FeedItem per Triple, passing first, second and
                    // third as the FeedItem arguments in that order.
                    ArrayList arrayList = new ArrayList((ArrayList) this.o);
                    Collections.shuffle(arrayList);
                    ArrayList arrayList2 = screensaverService.sources;
                    arrayList2.clear();
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        Triple speedTracker = (Triple) it.next();
                        arrayList2.add(new FeedItem((String) speedTracker.getFirst(), (String) speedTracker.getSecond(), (String) speedTracker.getThird()));
                    }
                    // advance(1, true) is called only after sources has been refilled.
                    screensaverService.advance(1, true);
                    break;
                }
                break;
            case 22:
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText((Context) this.n, (String) this.o, 0).show();
                break;
            case 23:
                ((FragmentActivity) this.n).getSharedPreferences("current_version", 0).edit().putString("ignored_update_version", App.versionName).apply();
                ((UpdateCallback) this.o).refresh("", true);
                break;
            case 24:
                App app = (App) this.n;
                Uri uri = (Uri) this.o;
                // Fetches only when CacheLookup has no entry for this URI, so repeated runs for a
                // cached URI do no network work.
                if (CacheLookup.find(app, uri) == null) {
                    HttpDataSource dataSource = app.createHttpDataSourceFactory().createDataSource();
                    try {
                        try {
                            // Flag 1 is DataSpec.FLAG_ALLOW_GZIP.
                            dataSource.open(new DataSpec.Builder().setUri(uri).setFlags(1).build());
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
                            byte[] buffer = new byte[16384];
                            while (true) {
                                // Reads in 16 KiB chunks, and the size test runs before each
                                // write. A body of exactly 2097152 bytes (128 full chunks) is
                                // stored, while one more byte ends the loop with nothing stored.
                                int read = dataSource.read(buffer, 0, 16384);
                                if (read == -1) {
                                    // Stores the bytes under the requested URI together with
                                    // dataSource.getUri(), which can differ from it after
                                    // redirects.
                                    CacheLookup.store(app, uri, dataSource.getUri(), byteArrayOutputStream.toByteArray());
                                    break;
                                } else if (byteArrayOutputStream.size() + read > 2097152) {
                                    // Bodies larger than 2 MiB are not cached.
                                    break;
                                } else {
                                    byteArrayOutputStream.write(buffer, 0, read);
                                }
                            }
                        } catch (Exception unused) {
                            // Any failure while opening or reading is logged at verbose level and
                            // swallowed, so nothing is cached.
                            LogHolder.DebugLog.getClass();
                            DebugLog.verbose(new Object[0]);
                        }
                        break;
                    } finally {
                        try {
                            // close runs on every path out of the try, including the oversize
                            // break and a failed open; a failure to close is ignored.
                            dataSource.close();
                        } catch (IOException unused2) {
                        }
                    }
                }
                break;
            case 25:
                TextView textView2 = (TextView) this.n;
                CharSequence text = textView2.getText();
                String str = (String) this.o;
                // Does nothing if the view's text has changed since this task was created, so a
                // stale result never overwrites newer text.
                if (TextUtils.equals(text, str)) {
                    // The available width excludes the compound paddings on both sides. For
                    // example, width 300 with paddings 12 and 8 leaves 280. A width of zero or
                    // less, such as before layout, skips the pass.
                    int width = textView2.getWidth() - textView2.getCompoundPaddingLeft();
                    int compoundPaddingRight = width - textView2.getCompoundPaddingRight();
                    if (compoundPaddingRight > 0) {
                        Matcher matcher = TitleTextUtils.hyphenatedWordPattern.matcher(str);
                        StringBuffer stringBuffer = new StringBuffer();
                        while (matcher.find()) {
                            String match = matcher.group();
                            // Words too wide for the view get a line break after their non-breaking hyphens.
                            if (textView2.getPaint().measureText(match) > compoundPaddingRight) {
                                match = match.replace("\u2011", "-\n");
                            }
                            // quoteReplacement stops any '$' or '\' inside a title from being read
                            // as a group reference.
                            matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(match));
                        }
                        matcher.appendTail(stringBuffer);
                        String stringBuffer2 = stringBuffer.toString();
                        // The text is reset only when some word actually changed, and a selected
                        // view gets TitleTextUtils.setViewFocused(view, true) again after the new
                        // text is set.
                        if (!stringBuffer2.equals(str)) {
                            textView2.setText(stringBuffer2);
                            if (textView2.isSelected()) {
                                TitleTextUtils.setViewFocused(textView2, true);
                                break;
                            }
                        }
                    }
                }
                break;
            case 26:
                // Passes the application context, not the context it was given.
                RecentListCache.saveRecent(((Context) this.n).getApplicationContext(), (CachedList) this.o);
                break;
            case 27:
                StateHolder stateHolder = (StateHolder) this.n;
                // getClass() here only makes a null stateHolder throw NullPointerException.
                stateHolder.getClass();
                View view = (View) this.o;
                int left = view.getLeft();
                int right = view.getRight();
                // secondary is cast to HorizontalScrollView, and its visible range runs from
                // scrollX to scrollX plus its width.
                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) stateHolder.secondary;
                int scrollX = horizontalScrollView.getScrollX();
                int width2 = horizontalScrollView.getWidth() + scrollX;
                // If the view starts before the visible range, its left edge is scrolled into
                // view; if it ends past the range, its right edge is aligned with the viewport's
                // end. For example, scrollX 100 and width 500 show 100 to 600, so a view spanning
                // 650 to 750 scrolls to 250. A view already inside the range causes no scroll.
                if (left < scrollX) {
                    horizontalScrollView.smoothScrollTo(left, 0);
                    break;
                } else if (right > width2) {
                    horizontalScrollView.smoothScrollTo(right - horizontalScrollView.getWidth(), 0);
                    break;
                }
                break;
            default:
                break;
        }
    }
}
