/*
 * Shows an image fetched by URL, with an optional default bitmap shown while the fetch runs or
 * when the URL is empty. Every setImageUrl overload ends in the (url, Bitmap, Placeholder) form.
 * That form stores the url as the view's tag, shows the default and hands the url to this view's
 * ImageModel along with an ImageLoadCallback. The callback applies its result only while the tag
 * still equals its url, so only the latest request can change the picture, and on success it
 * records currentUrl.
 */
package com.talrinor.wepay.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.talrinor.wepay.image.ImageModel;

public class CPImageView extends ImageView {
    private Animation animation = null;
    private int closeDuration = 0;


    private ImageModel imageLoader = null;

    /**
     * Package-private so ImageLoadCallback can write it. It holds the url whose image actually
     * arrived and is reset to null for an empty url; a repeat setImageUrl with the same url is
     * skipped only once this is set.
     */
    String currentUrl = null;

    /**
     * Reacts only to message what 0, resetting and clearing the animation stored by
     * setDurationCloseAnimation; other values fall through the switch untouched.
     */
    private Handler animationHandler = new Handler() {
        public final void handleMessage(Message message) {
            if (message != null) {
                switch (message.what) {
                case 0:
                    if (animation != null) {
                        animation.reset();
                        clearAnimation();
                    }
                    break;
                }
            }
        }
    };

    public CPImageView(Context context) {
        super(context);
        initLoader(context);
    }

    public CPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoader(context);
    }

    public CPImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLoader(context);
    }

    private void initLoader(Context context) {
        // Each view builds its own ImageModel in every constructor, so loaders are per view.
        imageLoader = new ImageModel(context);
    }

    public void setImageUrl(String url) {
        this.setImageUrl(url, (Bitmap) null, null);
    }

    public void setImageUrl(String url, Bitmap def) {
        this.setImageUrl(url, def, null);
    }

    public void setImageUrl(String url, int defResId) {
        this.setImageUrl(url, defResId, null);
    }

    public void setImageUrl(String url, int defResId, Placeholder placeholder) {
        Bitmap defBitMap = null;
        // A resource id of 0 means no default; any other id is decoded into a new bitmap on each
        // call.
        if (defResId != 0) {
            defBitMap = BitmapFactory.decodeResource(getContext()
                    .getResources(), defResId);
        }
        this.setImageUrl(url, defBitMap, placeholder);
    }

    public void setImageUrl(String url, final Bitmap defBitmap,
            final Placeholder placeholder) {

        // The tag is set before any early return, even for an empty url, so a pending callback for
        // an older url sees a mismatch and drops its result; e.g. "a" then "b" before "a" arrives
        // leaves the view waiting for "b" only.
        this.setTag(url);

        // When both the old and new url are empty and no default is given, the current picture is
        // left as it is.
        if (TextUtils.isEmpty(currentUrl) && TextUtils.isEmpty(url)) {
            //本身图片view为空，新设置url为空
            if (defBitmap != null) {
                showBitmap(defBitmap, placeholder);
            }
            currentUrl = null;
            return;
        }
        // A url was shown before but the new one is empty: the default replaces it, or the view is
        // blanked.
        if (TextUtils.isEmpty(url)) { //新设置url为空
            if (defBitmap != null) {
                showBitmap(defBitmap, placeholder);
            } else {
                setImageBitmap(null);
            }
            currentUrl = null;
            return;
        }

        //防止重复加载图片
        if (TextUtils.isEmpty(currentUrl) || !currentUrl.equals(url)) {

            if (defBitmap != null) {
                showBitmap(defBitmap, placeholder);
            } else {
                setImageBitmap(null);
            }
            // A load starts only when url differs from currentUrl; since currentUrl changes only
            // on success, asking twice for a url still in flight starts a second load.
            imageLoader.loadImage(url, new ImageLoadCallback(this, url,
                    placeholder, defBitmap));
        }

    }

    /**
     * Does nothing when bitmap is null. A non-null placeholder takes precedence, so its bitmap
     * is shown even in place of a successfully loaded image.
     */
    final void showBitmap(Bitmap bitmap, Placeholder placeholder) {
        if (bitmap == null) {
            return;
        }

        if (placeholder != null) {
            setImageBitmap(placeholder.getBitmap());
        } else {
            setImageBitmap(bitmap);
        }

    }

    /**
     * Only stored here; the handler above resets this animation when it receives message 0.
     */
    public void setDurationCloseAnimation(Animation animation, int closeDuration) {
        this.animation = animation;
        this.closeDuration = closeDuration;
    }
}
