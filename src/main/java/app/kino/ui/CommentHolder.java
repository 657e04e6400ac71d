/*
 * Holds one comment row's views; CommentAdapter resizes spacer to indent replies.
 */
package app.kino.ui;

import android.widget.Space;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CommentHolder {
    public Space spacer;
    public CircleImageView avatar;
    public TextView author;
    public TextView text;
    public TextView rating;
    public TextView date;
}
