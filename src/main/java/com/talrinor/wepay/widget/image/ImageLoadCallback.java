/*
 * Carries one ImageModel request's bitmap result back to the CPImageView that asked for it,
 * together with the url, placeholder and default bitmap captured at request time.
 */
package com.talrinor.wepay.widget.image;

import android.graphics.Bitmap;

import com.talrinor.maframe.ResultHandler;

final class ImageLoadCallback extends ResultHandler<Bitmap> {
    final CPImageView view;

    private final String url;
    private final Placeholder placeholder;
    private final Bitmap bitmap;

    ImageLoadCallback(CPImageView view, String url, Placeholder placeholder,
            Bitmap bitmap) {
        super();
        this.view = view;
        this.url = url;
        this.placeholder = placeholder;
        this.bitmap = bitmap;
    }

    @Override
    protected final boolean onStart() {
        return true;
    }

    @Override
    protected final void onFinish() {

    }

    @Override
    protected final void onSuccess(Bitmap image, String message) {

        // Compares the view's current tag with this request's url, so a result for a url the view
        // has since moved away from is discarded.
        if ((this.view.getTag() != null) && this.view.getTag()
                                                     .equals(url)) {

            if (image != null) {

                view.showBitmap(image, placeholder);
                // currentUrl is recorded only for a non-null image, so after a null result the
                // same url can be requested again.
                view.currentUrl = url;
            } else {
                // Falls back to the captured default; showBitmap does nothing when that is null.
                view.showBitmap(bitmap, placeholder);
            }
        }
    }
}
