/*
 * An image view whose height always equals its measured width times aspectRatio, which defaults to
 * 1.5. Unless roundClip is turned off, its drawing is clipped to a rounded rectangle covering the
 * whole view.
 */
package watch.kino.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class PixabayImageView extends AppCompatImageView {
   public float aspectRatio;
   public final Path clipPath;
   public final RectF clipBounds;
   public final float cornerRadius;
   public boolean roundClip;

   public PixabayImageView(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
      this.aspectRatio = 1.5F;
      this.clipPath = new Path();
      this.clipBounds = new RectF();
      this.roundClip = true;
      // The corner radius is 7 dp in pixels, so at density 2.0 it is 14 px.
      this.cornerRadius = this.getResources().getDisplayMetrics().density * 7.0F;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      if (!this.roundClip) {
         super.onDraw(canvas);
      } else {
         // Saving and restoring keeps the clip from affecting anything drawn after this view.
         int save = canvas.save();
         this.clipPath.reset();
         this.clipBounds.set(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
         this.clipPath.addRoundRect(this.clipBounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
         canvas.clipPath(this.clipPath);
         super.onDraw(canvas);
         canvas.restoreToCount(save);
      }
   }

   // Height follows the width scaled by the aspect ratio
   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The parent's height spec is ignored. A width of 200 px with a ratio of 1.5 gives an
      // EXACTLY spec of 300 px.
      super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int)((float)View.MeasureSpec.getSize(widthMeasureSpec) * this.aspectRatio), View.MeasureSpec.EXACTLY));
   }

   public void setAspectRatio(float aspectRatio) {
      this.aspectRatio = aspectRatio;
   }

   public void setRoundClip(boolean roundClip) {
      this.roundClip = roundClip;
   }
}
