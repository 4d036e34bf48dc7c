/*
 * Picasso transformation that draws the given badge over each loaded bitmap through
 * SyncGroupStore.overlayBadge.
 */
package com.bratano.app.deathstar;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Transformation;
import com.bratano.app.data.SyncGroupStore;

class BadgeTransform implements Transformation {
  private Drawable badge;

  BadgeTransform(Drawable badge2) {
    this.badge = badge2;
  }

  @Override // com.squareup.picasso.Transformation
  public Bitmap transform(Bitmap bitmap) {
    Bitmap bitmap2 =
        SyncGroupStore.overlayBadge(
            bitmap, ((BitmapDrawable) this.badge).getBitmap(), 3);
    // Picasso requires the source to be recycled when a different bitmap is returned. If
    // overlayBadge hands back the same bitmap, it must stay alive.
    if (bitmap2 != bitmap) {
      bitmap.recycle();
    }
    return bitmap2;
  }

  @Override // com.squareup.picasso.Transformation
  public String key() {
    // Picasso folds this key into the cache key for the transformed image.
    return "badge_sync";
  }
}
