/*
 * Draws a decorative backdrop: poster bitmaps tiled into a grid of rounded, faint, pulsing tiles,
 * with a diagonal highlight band swept across them. loadPosters starts up to 40 Glide bitmap loads
 * into ImageTarget objects held by the view. onDraw paints the posters list, or a single
 * placeholder bitmap when placeholder mode is on. The shimmer animator exists only while the view
 * is shown and attached, and onDraw uses shimmerPhase for both the tile pulse and the band
 * position. Detaching cancels the animator and clears every pending Glide target.
 */
package watch.kino.utility;

import watch.kino.R;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.AnimUpdateListener;
import app.util.PlaybackUtils;

import app.info.action.ImageTarget;

import com.bumptech.glide.request.target.Target;

import watch.kino.model.MediaItem3;

public class PosterBackdropView extends View {
   /**
    * This list is static and shared by all instances. An instance copies it on attach only if it
    * has no posters of its own.
    */
   public static final ArrayList sharedPosters = new ArrayList();
   public final ArrayList posters = new ArrayList();
   public final Paint tilePaint = new Paint(3);
   public final Paint shaderPaint = new Paint();
   public final Matrix gradientMatrix = new Matrix();
   public final Path tilePath = new Path();
   public final RectF tileRect = new RectF();
   public final ArrayList imageTargets = new ArrayList();
   public LinearGradient shimmerGradient;
   /**
    * A value of -1 means no gradient has been built yet. getShimmerGradient rebuilds the gradient
    * whenever the requested size differs.
    */
   public float gradientWidth = -1.0F;
   public Bitmap placeholderBitmap;
   public ValueAnimator shimmerAnimator;
   public float shimmerPhase;
   public boolean attached;
   public boolean showPlaceholders;

   public PosterBackdropView(Context context) {
      super(context);
   }

   public PosterBackdropView(Context context, @Nullable AttributeSet attrs) {
      super(context, attrs);
   }

   public final void loadPosters(List items) {
      if (items != null) {
         // When the "proxy_images" preference is "yes", each poster URL has its host replaced with
         // the mobile base URL.
         boolean proxyImages = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("proxy_images", "no").equals("yes");
         String baseUrl = PlaybackUtils.getMobileBaseUrl();

         for (MediaItem3 item : (List<MediaItem3>) items) {
            // The cap counts every target this view holds, including ones from earlier calls.
            // Repeated calls add nothing past 40 until onDetachedFromWindow empties the list.
            if (this.imageTargets.size() >= 40) {
               break;
            }

            if (item.getPosters() != null) {
               String url;
               // The medium URL is preferred and the small one is the fallback. An item with
               // neither is skipped without taking a slot.
               if (item.getPosters().getMediumUrl() != null) {
                  url = item.getPosters().getMediumUrl();
               } else {
                  url = item.getPosters().getSmallUrl();
               }

               if (url != null) {
                  ImageTarget target = new ImageTarget(this);
                  // The target is recorded so that onDetachedFromWindow can clear its load.
                  this.imageTargets.add(target);
                  RequestBuilder request = Glide.with(this.getContext().getApplicationContext()).asBitmap();
                  if (proxyImages) {
                     url = PlaybackUtils.replaceHost(url, baseUrl);
                  }

                  request.load(url).into(target);
               }
            }
         }
      }
   }

   public final LinearGradient getShimmerGradient(float size) {
      if (this.shimmerGradient == null || this.gradientWidth != size) {
         // The band goes from transparent white, to white at alpha 20 of 255 at the midpoint, and
         // back to transparent white, along the diagonal from (0,0) to (size,size). CLAMP keeps
         // everything beyond the ends transparent.
         this.shimmerGradient = new LinearGradient(0.0F, 0.0F, size, size, new int[]{16777215, 352321535, 16777215}, null, Shader.TileMode.CLAMP);
         this.gradientWidth = size;
      }

      return this.shimmerGradient;
   }

   // Runs the shimmer animation only while the view is shown and attached
   public final void updateShimmer() {
      // isShown() requires this view and all its ancestors to be visible. The check runs on attach
      // and on every visibility change, so the animator starts and stops with them.
      if (this.isShown() && this.isAttachedToWindow()) {
         if (this.shimmerAnimator == null) {
            this.shimmerAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            // This is a nine-second linear run from 0 to 1 that repeats forever (-1 is INFINITE)
            // and restarts from 0 each cycle.
            this.shimmerAnimator.setDuration(9000L);
            this.shimmerAnimator.setInterpolator(new LinearInterpolator());
            this.shimmerAnimator.setRepeatCount(-1);
            this.shimmerAnimator.addUpdateListener(new AnimUpdateListener(this, 2));
            this.shimmerAnimator.start();
         }
      } else if (this.shimmerAnimator != null) {
         this.shimmerAnimator.cancel();
         this.shimmerAnimator = null;
      }
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      // A view that already has posters keeps them across detach and reattach.
      if (this.posters.isEmpty() && !sharedPosters.isEmpty()) {
         this.posters.addAll(sharedPosters);
      }

      this.updateShimmer();
   }

   @Override
   public final void onDetachedFromWindow() {
      if (this.shimmerAnimator != null) {
         this.shimmerAnimator.cancel();
         this.shimmerAnimator = null;
      }

      for (Target target : (ArrayList<Target>) this.imageTargets) {
         // Clearing each target cancels its pending load.
         Glide.with(this.getContext().getApplicationContext()).clear(target);
      }

      this.imageTargets.clear();
      this.attached = false;
      super.onDetachedFromWindow();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      List tiles;
      if (this.showPlaceholders && this.placeholderBitmap != null) {
         // In placeholder mode every cell repeats the same 30×45 placeholder.
         tiles = Collections.singletonList(this.placeholderBitmap);
      } else {
         tiles = this.posters;
      }

      int count = tiles.size();
      int width = this.getWidth();
      int height = this.getHeight();
      if (count != 0 && width != 0 && height != 0) {
         float density = this.getResources().getDisplayMetrics().density;
         float gap = 6.0F * density;
         float padding = 5.0F * density;
         float contentWidth = (float)width - padding * 2.0F;
         // The column count is how many 150 dp tiles plus gaps fit across the width. At density 1
         // and width 700: contentWidth is 690, (690 + 6) / 156 = 4.46, so 4 columns. columnWidth
         // is (690 − 18) / 4 = 168, tileWidth is 158, tileHeight is 237, and rowHeight is 317.
         int columns = Math.max(1, (int)((contentWidth + gap) / (150.0F * density + gap)));
         float columnWidth = (contentWidth - (float)(columns - 1) * gap) / (float)columns;
         float tileWidth = columnWidth - padding * 2.0F;
         float tileHeight = 1.5F * tileWidth;
         float rowHeight = 80.0F * density + tileHeight;
         float cornerRadius = density * 12.0F;
         // One extra row is added past the rows needed to reach the bottom. With a height of 1000
         // and a rowHeight of 317, ceil(3.15) + 1 gives 5 rows.
         int rows = (int)Math.ceil((double)((float)height / rowHeight)) + 1;

         for(int row = 0; row < rows; ++row) {
            for(int column = 0; column < columns; ++column) {
               // The index wraps modulo count, so a short list repeats in order across the grid.
               Bitmap bitmap = (Bitmap)tiles.get((row * columns + column) % count);
               float left = (columnWidth + gap) * (float)column + padding + padding;
               float top = (float)row * rowHeight + 13.0F * density;
               this.tileRect.set(left, top, left + tileWidth, top + tileHeight);
               // Each tile pulses its opacity with a phase offset by its grid position
               float wave = (float)Math.sin(((float)row * 0.29F + (float)column * 0.13F + this.shimmerPhase) * 2.0F * 3.141592653589793);
               // The alpha swings between 0.10 and 0.18 of 255, which rounds to 26 through 46, so
               // the tiles stay faint.
               this.tilePaint.setAlpha(Math.round(((wave * 0.5F + 0.5F) * 0.08F + 0.1F) * 255.0F));
               this.tilePath.reset();
               this.tilePath.addRoundRect(this.tileRect, cornerRadius, cornerRadius, Path.Direction.CW);
               canvas.save();
               // Saving and restoring per tile makes each rounded clip apply to one tile only.
               canvas.clipPath(this.tilePath);
               canvas.drawBitmap(bitmap, null, this.tileRect, this.tilePaint);
               canvas.restore();
            }
         }

         // Diagonal highlight sweeps across the view as the phase advances
         float offset = (float)(width + height) * this.shimmerPhase + (float)(-height);
         this.gradientMatrix.setTranslate(offset, 0.0F);
         // The same cached gradient gets the translation and is then set on the paint; it is
         // rebuilt only when the height changes.
         this.getShimmerGradient((float)height).setLocalMatrix(this.gradientMatrix);
         this.shaderPaint.setShader(this.getShimmerGradient((float)height));
         canvas.drawRect(0.0F, 0.0F, (float)width, (float)height, this.shaderPaint);
      }
   }

   @Override
   public final void onVisibilityChanged(View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
      this.updateShimmer();
   }

   public void setPlaceholders(boolean showPlaceholders) {
      // Setting the same value again does nothing and causes no redraw.
      if (this.showPlaceholders != showPlaceholders) {
         this.showPlaceholders = showPlaceholders;
         if (showPlaceholders && this.placeholderBitmap == null) {
            // The placeholder is decoded once, scaled to 30×45 (the same 2:3 shape as the tiles),
            // and kept for later toggles. If decoding yields null, onDraw keeps drawing the
            // posters list.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.poster_placeholder);
            if (bitmap != null) {
               this.placeholderBitmap = Bitmap.createScaledBitmap(bitmap, 30, 45, true);
            }
         }

         this.invalidate();
      }
   }
}
