/*
 * A text view for poster titles. While the poster is focused, a title that wraps to more than two
 * lines and overflows the padded area scrolls slowly down and back up; otherwise the normal text
 * drawing is used. setPosterFocused and width changes cancel any running scroll, clear the layout,
 * and post a PrepareTask. prepareMarquee builds a StaticLayout and starts the animator that
 * supplies the scroll. onDraw draws that layout shifted by scrollOffset, and resetScroll tears the
 * state down, including on detach.
 */
package watch.kino.utility;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import tasks.PrepareTask;

import app.util.AnimUpdateListener;

public class PosterTitleTextView extends AppCompatTextView {
   public static final int DEFAULT_STATE;
   public boolean focused;
   public StaticLayout titleLayout;
   public ValueAnimator scrollAnimator;
   public float scrollOffset;

   static {
      DEFAULT_STATE = 0;
   }

   public PosterTitleTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   // Builds a full-height layout and scrolls it back and forth when the title needs more than two lines
   public static void prepareMarquee(PosterTitleTextView view) {
      // If the view is unfocused or not yet measured, nothing changes and any current state stays
      // as it is.
      if (view.focused && view.getWidth() > 0 && view.getHeight() > 0) {
         view.resetScroll();
         // The available width excludes the compound padding, which covers any compound drawables
         // as well as plain padding.
         int availableWidth = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
         if (availableWidth > 0) {
            CharSequence text = view.getText();
            TextPaint paint = new TextPaint(view.getPaint());
            // The layout copies the view's paint, font padding and line spacing, so its wrapping
            // matches the view's own text. A hyphenation frequency of 0 turns hyphenation off.
            view.titleLayout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, availableWidth)
               .setAlignment(Layout.Alignment.ALIGN_CENTER)
               .setIncludePad(view.getIncludeFontPadding())
               .setLineSpacing(view.getLineSpacingExtra(), view.getLineSpacingMultiplier())
               .setHyphenationFrequency(0)
               .build();
            int availableHeight = view.getHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
            int overflow = view.titleLayout.getHeight() - availableHeight;
            // Scrolling needs both conditions. Otherwise the layout is dropped, so onDraw falls
            // back to normal drawing.
            if (view.titleLayout.getLineCount() > 2 && overflow > 0) {
               float distance = (float)overflow;
               view.scrollAnimator = ValueAnimator.ofFloat(0.0F, distance);
               view.scrollAnimator.setStartDelay(700L);
               // The duration is the overflow in dp times 65 ms, with a 2200 ms minimum. 30 dp of
               // overflow gives 1950 ms, which is raised to 2200; 100 dp gives 6500 ms.
               view.scrollAnimator.setDuration((long)Math.max(2200, Math.round(distance / view.getResources().getDisplayMetrics().density * 65.0F)));
               // Repeat mode 2 (REVERSE) with an infinite count scrolls down and back up without
               // end. The 700 ms delay applies only before the first pass.
               view.scrollAnimator.setRepeatMode(2);
               view.scrollAnimator.setRepeatCount(-1);
               view.scrollAnimator.addUpdateListener(new AnimUpdateListener(view, 3));
               view.scrollAnimator.start();
               view.invalidate();
            } else {
               view.titleLayout = null;
               view.invalidate();
            }
         }
      }
   }

   public final void resetScroll() {
      if (this.scrollAnimator != null) {
         this.scrollAnimator.cancel();
         this.scrollAnimator = null;
      }

      this.titleLayout = null;
      this.scrollOffset = 0.0F;
      this.invalidate();
   }

   @Override
   public final void onDetachedFromWindow() {
      this.resetScroll();
      super.onDetachedFromWindow();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      // This is the same two-line test used in prepareMarquee, so a stale layout with fewer lines
      // never replaces normal drawing.
      if (this.focused && this.titleLayout != null && this.titleLayout.getLineCount() > 2) {
         int save = canvas.save();
         canvas.clipRect(
            (float)this.getCompoundPaddingLeft(),
            (float)this.getCompoundPaddingTop(),
            (float)(this.getWidth() - this.getCompoundPaddingRight()),
            (float)(this.getHeight() - this.getCompoundPaddingBottom())
         );
         // Moving the canvas up by scrollOffset shows lower lines, while the clip keeps the text
         // inside the padded box.
         canvas.translate((float)this.getCompoundPaddingLeft(), (float)this.getCompoundPaddingTop() - this.scrollOffset);
         this.titleLayout.draw(canvas);
         canvas.restoreToCount(save);
      } else {
         super.onDraw(canvas);
      }
   }

   @Override
   public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      // Only width changes trigger a rebuild, since the line wrapping depends only on the width.
      if (this.focused && width != oldWidth) {
         this.resetScroll();
         this.post(new PrepareTask(this, 3));
      }
   }

   public void setPosterFocused(boolean focused) {
      this.focused = focused;
      this.resetScroll();
      if (focused) {
         // The rebuild is posted to the message queue rather than run during this call.
         this.post(new PrepareTask(this, 3));
      }

      this.invalidate();
   }
}
