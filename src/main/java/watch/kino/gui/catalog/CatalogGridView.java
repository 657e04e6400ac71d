package watch.kino.gui.catalog;

import navigation.GridSpacingDecoration;
import app.navigation.CatalogClickListener;
import app.tasks.SwitchRunnable;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Dimension;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView}-backed replacement for {@code android.widget.GridView}
 * with D-pad focus handling.
 */
public final class CatalogGridView extends RecyclerView
{
	public static final int DEFAULT_STATE = 0;

	public CatalogClickListener onItemClickListener;
	public OnKeyListener onItemKeyListener;
	public Runnable onSelectionChangedListener;

	// Position restored when no child holds focus.
	public int selectedPosition;

	/**
	 * Context-menu info for the cell that received the menu key;
	 * returned by {@link #getContextMenuInfo()}.
	 */
	public AdapterView.AdapterContextMenuInfo contextMenuInfo;

	public long lastItemId = NO_ID;
	public int pendingFocusPosition = NO_POSITION;

	public final GridLayoutManager layoutManager;

	/**
	 * Smallest width in dp given to each card;
	 * {@link #onSizeChanged(int,int,int,int)} derives the span count from it.
	 */
	@Dimension(unit = Dimension.DP)
	private static final int DESIRED_GRID_CELL_WIDTH_DP = 150;

	public CatalogGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The grid starts with one span. onSizeChanged replaces it with the real column count once
		// the width is known.
		layoutManager = new GridLayoutManager(context, 1);
		setLayoutManager(layoutManager);

		// Disable item change animations.
		setItemAnimator(null);

		// Keeps the focused cell focused across relayouts, including those caused by a span count
		// change.
		setPreserveFocusAfterLayout(true);
		setClipChildren(false);
		setClipToPadding(false);
		// Cells get focus before the grid itself does. The grid takes focus only when no cell
		// accepts it.
		setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);
		// Focus serves D-pad navigation only, so touch input never focuses the grid.
		setFocusableInTouchMode(false);

		// 6 dp gap between cells.
		addItemDecoration(new GridSpacingDecoration(this,
				dpToPx(6)));
	}

	/** Restores focus to {@code pendingFocusPosition} once its cell is laid out; clears pending on success. */
	public final void applyPendingFocus()
	{
		// Does nothing unless the grid already holds focus, so a pending selection never pulls
		// focus away from another view. The position stays pending until a later layout can use
		// it.
		if (pendingFocusPosition == NO_POSITION || !hasFocus())
		{
			return;
		}

		RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(pendingFocusPosition);

		// If the cell is not laid out yet or refuses focus, the position stays pending and the
		// next onLayout tries again.
		if ((holder != null) && holder.itemView.requestFocus())
		{
			pendingFocusPosition = NO_POSITION;
		}
	}

	public final int dpToPx(int dp)
	{
		// Rounds to the nearest pixel. For example, 6 dp is 9 px at density 1.5 and 12 px at
		// density 2.0.
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		final int keyCode = event.getKeyCode();

		// Swallow UP/DOWN while the list is still scrolling.
		if (hasFocus() && (getScrollState() != SCROLL_STATE_IDLE)
				&& ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)))
		{
			return true;
		}

		// Give the item key listener the first chance to handle the key.
		if (hasFocus() && (onItemKeyListener != null)
				&& onItemKeyListener.onKey(this, event.getKeyCode(), event))
		{
			return true;
		}

		// Only the key-down event opens the menu. The matching key-up goes to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y))
			{
				View selectedView = getFocusedChild();

				if (selectedView != null)
				{
					int position = getChildAdapterPosition(selectedView);
					boolean shown;

					// A child with no adapter position gets no menu, and the key falls through to
					// super.
					if (position == NO_POSITION)
					{
						shown = false;
					}
					else
					{
						// The adapter position is also passed as the id argument.
						contextMenuInfo = new AdapterView.AdapterContextMenuInfo(selectedView, position, position);
						shown = showContextMenu();
					}

					if (shown)
					{
						return true;
					}
				}
			}
		}

		// Keys not handled above use the default RecyclerView focus navigation.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns null until a menu key has been handled on a cell, and after that the info for the
	 * most recent one.
	 */
	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo()
	{
		return contextMenuInfo;
	}

	// ================================================================
	// GridView-like API.
	// ================================================================

	public int getFirstVisiblePosition()
	{
		// findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is laid out, so this
		// clamps to 0. getLastVisiblePosition can still return -1.
		return Math.max(0, layoutManager.findFirstVisibleItemPosition());
	}

	public int getLastVisiblePosition()
	{
		return layoutManager.findLastVisibleItemPosition();
	}

	public int getNumColumns()
	{
		return layoutManager.getSpanCount();
	}

	public int getSelectedItemPosition()
	{
		// Prefer the focused child's adapter position; fall back to the
		// last selection when no child is focused.
		View focused = getFocusedChild();
		int childPos = focused != null ? getChildAdapterPosition(focused)
				: RecyclerView.NO_POSITION;

		return childPos == RecyclerView.NO_POSITION ? selectedPosition : childPos;
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// super runs first so that the pending cell's ViewHolder exists when focus is applied.
		super.onLayout(changed, l, t, r, b);
		applyPendingFocus();
	}

	// ================================================================
	// Focus routing: delegate to the selected cell's view when it is
	// laid out.
	// ================================================================

	@Override
	public final boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect)
	{
		// Focus entering the grid goes to the selected cell if it is laid out, otherwise to
		// RecyclerView's default choice.
		RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(selectedPosition);

		if (holder != null)
		{
			return holder.itemView.requestFocus(direction, previouslyFocusedRect);
		}

		return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// n cells need only n-1 gaps, so one gap is added to the width before dividing. At density
		// 2.0 and 1920 px with no padding: (1920 + 12) / (300 + 12) = 6 columns.
		int availableWidth = w - getPaddingLeft() - getPaddingRight();
		int cellWidth = dpToPx(DESIRED_GRID_CELL_WIDTH_DP);
		int gap = dpToPx(6);
		// As many cells (with their gaps) as fit, at least one.
		int columns = Math.max(1, (availableWidth + gap) / (cellWidth + gap));

		// The span count changes only when the column count actually differs.
		if (columns != layoutManager.getSpanCount())
		{
			layoutManager.setSpanCount(columns);
		}
	}

	public void setOnItemClickListener(CatalogClickListener listener)
	{
		onItemClickListener = listener;
	}

	public void setOnItemKeyListener(OnKeyListener listener)
	{
		onItemKeyListener = listener;
	}

	public void setOnSelectionChangedListener(Runnable listener)
	{
		onSelectionChangedListener = listener;
	}

	/**
	 * Selects {@code position}: scrolls it into view and focuses its cell
	 * once it has been laid out.
	 */
	public void setSelection(int position)
	{
		// Negative positions are clamped to 0.
		selectedPosition = Math.max(0, position);

		// Pre-set pendingFocusPosition so the next onLayout pass focuses
		// this cell if (and only if) its ViewHolder exists by then.
		pendingFocusPosition = selectedPosition;
		// Bring the target into view.
		scrollToPosition(selectedPosition);

		// Queued on the UI thread, so it runs after this call and after the scroll request.
		post(new SwitchRunnable(this, 11));
	}
}
