/*
 * Gives views a rounded outline for clipping and shadows, with kind choosing the shape. Kind 0
 * rounds the whole view with the owning adapter's cornerRadius. Any other kind draws a circle over
 * the centred square of a CircleImageView, or uses the background outline when the image has
 * circular transformation turned off. The outline is worked out from the view's current size each
 * time the platform asks for it.
 */
package app.kino.ui;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import de.hdodenhof.circleimageview.CircleImageView;

public final class OutlineProvider
        extends ViewOutlineProvider {
    public final int kind;
    public final Object owner;

    public OutlineProvider(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        switch (kind) {
            case 0:
                PosterAdapter2 adapter = (PosterAdapter2) owner;
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), adapter.cornerRadius);
                return;
            default:
                CircleImageView imageView = (CircleImageView) owner;
                if (imageView.isDisableCircularTransformation()) {
                    BACKGROUND.getOutline(view, outline);
                    return;
                }

                Rect mBounds = new Rect();
                // roundOut widens the float square to whole pixels. A radius of half the width
                // then makes the rounded rect a full circle.
                borderRect(imageView).roundOut(mBounds);
                outline.setRoundRect(mBounds, (float) mBounds.width() / 2.0F);
                break;
        }
    }

    /** The library's private border bounds: the largest centred square inside the padding. */
    private static android.graphics.RectF borderRect(CircleImageView view) {
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // For a 100x60 view with no padding the side is 60, left is 20 and top is 0.
        int side = Math.min(width, height);
        float left = view.getPaddingLeft() + (width - side) / 2f;
        float top = view.getPaddingTop() + (height - side) / 2f;
        return new android.graphics.RectF(left, top, left + side, top + side);
    }
}
