/*
 * An image view that, while exploding is true and a bitmap is set, draws that bitmap as a 24×24
 * grid of cells. Each cell moves by its own offset and fades out as progress advances past its own
 * start delay; otherwise the view draws normally. offsetX, offsetY and startDelays are read here
 * but never assigned in this class. Whatever drives the effect must fill them with at least 576
 * entries and step progress, which ranges over 0 to 1.
 */
package watch.kino.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PixelExplosionImageView extends AppCompatImageView {
   public static final int DEFAULT_INDEX;
   public Bitmap bitmap;
   public final Paint paint;
   public final Rect sourceRect;
   public float[] offsetX;
   public float[] offsetY;
   public float progress;
   public final Rect targetRect;
   public float[] startDelays;
   public boolean exploding;

   static {
      DEFAULT_INDEX = 0;
   }

   public PixelExplosionImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Flag value 3 combines ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG.
      this.paint = new Paint(3);
      this.sourceRect = new Rect();
      this.targetRect = new Rect();
   }

   // Draws the bitmap as a 24x24 grid of cells flying apart and fading out
   @Override
   public final void onDraw(Canvas canvas) {
      if (this.exploding && this.bitmap != null) {
         // Cell sizes use integer division with a floor of 1. A 310 px wide view gets 12 px cells,
         // and the 22 px past 24 × 12 = 288 are not drawn.
         int cellWidth = Math.max(1, this.getWidth() / 24);
         int cellHeight = Math.max(1, this.getHeight() / 24);

         for(int i = 0; i < 576; ++i) {
            int column = i % 24;
            int row = i / 24;
            float delay = this.startDelays[i];
            // This maps progress over the range [delay, 1] onto 0 to 1 for the cell. With a delay
            // of 0.2 and progress of 0.6, the cell is at 0.5 and its alpha is 0.5.
            float cellProgress = Math.max(0.0F, Math.min(1.0F, (this.progress - delay) / (1.0F - delay)));
            float alpha = 1.0F - cellProgress;
            // A cell that has fully faded is skipped.
            if (!(alpha <= 0.0F)) {
               int left = column * cellWidth;
               int top = row * cellHeight;
               // The cell's view rectangle is scaled into bitmap pixels. For a 600 px bitmap in a
               // 300 px view, left = 12 maps to 24. The right and bottom edges are capped at the
               // bitmap's size.
               int sourceLeft = this.bitmap.getWidth() * left / this.getWidth();
               int sourceTop = this.bitmap.getHeight() * top / this.getHeight();
               int sourceRight = Math.min(this.bitmap.getWidth(), this.bitmap.getWidth() * (left + cellWidth) / this.getWidth());
               int sourceBottom = Math.min(this.bitmap.getHeight(), this.bitmap.getHeight() * (top + cellHeight) / this.getHeight());
               this.sourceRect.set(sourceLeft, sourceTop, sourceRight, sourceBottom);
               // The cell moves linearly from its grid slot to its full offset as its own progress
               // goes from 0 to 1.
               float x = this.offsetX[i] * cellProgress + (float)left;
               float y = this.offsetY[i] * cellProgress + (float)top;
               this.paint.setAlpha((int)(alpha * 255.0F));
               int targetLeft = (int)x;
               int targetTop = (int)y;
               this.targetRect.set(targetLeft, targetTop, targetLeft + cellWidth, targetTop + cellHeight);
               canvas.drawBitmap(this.bitmap, this.sourceRect, this.targetRect, this.paint);
            }
         }
      } else {
         super.onDraw(canvas);
      }
   }
}
