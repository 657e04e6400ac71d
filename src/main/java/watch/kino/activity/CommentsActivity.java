/*
 * Shows the comments for one item: the id from the launching intent picks a list out of the shared
 * AppCache LruCache, CommentAdapter renders it, and ItemClickHandler2 handles taps.
 */
package watch.kino.activity;

import app.listeners.ItemClickHandler2;

import app.kino.ui.CommentAdapter;

import android.os.Bundle;
import android.util.LruCache;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import cache.AppCache;

import app.util.AppUtils;

import watch.kino.R;

public class CommentsActivity extends AppCompatActivity {

    public ListView commentsList;
    public Toolbar toolbar;

    /**
     * Starts empty so the adapter still gets a list when the intent carries no extras.
     */
    public List comments = new ArrayList<>();

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        commentsList = findViewById(R.id.commentsList);
        toolbar = findViewById(R.id.toolbar);

        // Set up the action bar.
        AppUtils.setNavigationBarBlack(this);
        setSupportActionBar(toolbar);
        ActionBar appBar = getSupportActionBar();
        if (appBar != null) {
            appBar.setDisplayShowTitleEnabled(false);
            appBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            int id = b.getInt("id");
            // getInt yields 0 when the key is absent, and that id is the cache key; LruCache.get
            // returns null when nothing is stored under it.
            comments = (List) ((LruCache) AppCache.getInstance().cache).get(id);
        }

        CommentAdapter adapter = new CommentAdapter(getBaseContext(), comments);
        commentsList.setAdapter(adapter);
        commentsList.requestFocus();
        commentsList.setOnItemClickListener(new ItemClickHandler2(this, adapter, 0));
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes straight to the base back handling, and the item is still passed to the base
            // class afterwards.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
