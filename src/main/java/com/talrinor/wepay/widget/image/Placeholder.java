/*
 * A single-method interface, so a lambda can supply the bitmap.
 */
package com.talrinor.wepay.widget.image;

import android.graphics.Bitmap;

/**
 * Supplies the bitmap CPImageView shows in place of the loaded or default image.
 */
public interface Placeholder {
    Bitmap getBitmap();
}
