/*
 * Binds comment objects to rows of a list view, reusing inflated rows through a CommentHolder kept
 * in each row's tag. For each row getView indents by reply depth, signs positive ratings, formats
 * the Unix-seconds date and loads the avatar with Glide. The message takes one of three forms:
 * spoiler tags shown and tinted when the comment's spoilers are visible; otherwise a grey warning
 * in place of the text for ratings below -5; otherwise the first spoiler block replaced by a
 * tinted notice.
 */
package app.kino.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.PlaybackUtils;
import watch.kino.R;
import watch.kino.model.Comment;

public final class CommentAdapter extends BaseAdapter {
    /**
     * Static, so one formatter serves every adapter instance; the pattern gives day, month and
     * two-digit year followed by 24-hour time.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());

    public final Context context;
    public final List comments;
    public final LayoutInflater inflater;

    public CommentAdapter(Context context, List comments) {
        this.context = context;
        this.comments = comments;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        List list = this.comments;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder;
        // A new row is inflated only when there is none to recycle; its views are looked up once
        // and stored as the row's tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.comment_item, parent, false);
            holder = new CommentHolder();
            holder.spacer = convertView.findViewById(R.id.spacer);
            holder.author = convertView.findViewById(R.id.author);
            holder.rating = convertView.findViewById(R.id.ratingView);
            holder.text = convertView.findViewById(R.id.messageView);
            holder.date = convertView.findViewById(R.id.dateView);
            holder.avatar = convertView.findViewById(R.id.avatar);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        Comment c = (Comment) comments.get(position);
        ViewGroup.LayoutParams params = holder.spacer.getLayoutParams();
        // Reply indentation grows by 80 pixels per level: depth 0 leaves no gap, and depth 2 gives
        // a 160-pixel spacer.
        params.width = c.getDepth() * 80;
        holder.spacer.setLayoutParams(params);
        holder.author.setText(c.getUser().getName());

        String rating = c.getRating();
        // Only a non-empty, non-zero, non-negative rating gets a plus sign: "5" becomes "+5",
        // while "0", "-3" and an empty rating are shown unchanged.
        String s = (TextUtils.isEmpty(rating) || rating.equals("0") || rating.startsWith("-")) ? rating : "+" + rating;
        holder.rating.setText(s);

        SpannableString spannable;
        String msg = c.getMessage().trim();
        spannable = new SpannableString(msg);
        // With spoilers visible, the tags stay in the text and only the tags themselves are
        // tinted, so the part between them stays readable.
        if (c.isSpoilerVisible()) {
            if (msg.contains("<spoiler>")) {
                int startWord = msg.indexOf("<spoiler>");
                int finishWord = msg.indexOf("</spoiler>", startWord);
                // Only the first opening tag and the first closing tag after it are handled; an
                // unclosed tag leaves the text untinted.
                if (startWord >= 0 && finishWord > startWord) {
                    spannable.setSpan(
                            new ForegroundColorSpan(parent.getContext().getResources().getColor(R.color.colorAccentDark)),
                            startWord,
                            startWord + "<spoiler>".length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    spannable.setSpan(
                            new ForegroundColorSpan(parent.getContext().getResources().getColor(R.color.colorAccentDark)),
                            finishWord,
                            finishWord + "</spoiler>".length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            }
            holder.text.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            String rate = c.getRating();
            // Stripping minus signs lets isDigitsOnly accept negative ratings before parseInt
            // runs; a rating of "-7" hides the text, and "-5" does not.
            if (!TextUtils.isEmpty(rate) && TextUtils.isDigitsOnly(rate.replace("-", ""))
                    && Integer.parseInt(c.getRating()) < -5) {

                spannable = new SpannableString("Осторожно! Злобный комментарий");
                // The span covers all 30 characters of the warning.
                spannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.text.setText(spannable, TextView.BufferType.SPANNABLE);
            } else {
                if (msg.contains("<spoiler>")) {
                    int startWord = msg.indexOf("<spoiler>");
                    int finishWord = msg.indexOf("</spoiler>", startWord);
                    if (startWord >= 0 && finishWord > startWord) {
                        // The whole first spoiler block, tags included, is cut out; 10 is the
                        // length of the closing tag. For "a <spoiler>x</spoiler> b" the result is
                        // "a  Внимание! Спойлер  b".
                        msg = msg.substring(0, startWord) + " Внимание! Спойлер " + msg.substring(finishWord + 10);
                        spannable = new SpannableString(msg);
                        // The 18 tinted characters start at the cut point and cover the notice's
                        // leading space and its words, not the trailing space.
                        spannable.setSpan(
                                new ForegroundColorSpan(parent.getContext().getResources().getColor(R.color.colorAccentDark)),
                                startWord,
                                startWord + 18,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                    // Without a matched pair, the plain message is shown with its tags left as
                    // typed.
                    holder.text.setText(spannable, TextView.BufferType.SPANNABLE);
                } else {
                    holder.text.setText(spannable, TextView.BufferType.SPANNABLE);
                }
            }
        }

        // The comment date is in seconds since the epoch and Date needs milliseconds; the long
        // literal keeps the product in long arithmetic.
        String date = dateFormat.format(new Date(c.getDate() * 1000L));
        holder.date.setText(date);

        String avatarUrl = c.getUser().getAvatar();
        String normalizedUrl = PlaybackUtils.normalizeGravatarUrl(avatarUrl);
        // When no usable URL comes back, any pending load into this recycled row is cancelled
        // before the default avatar is set, so a late response can't overwrite it.
        if (normalizedUrl != null) {
            Glide.with(context)
                    .load(normalizedUrl)
                    .placeholder(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .into(holder.avatar);
        } else {
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.avatar);
        }

        return convertView;
    }
}
