/*
 * Checks CPImageView's remote loading against a local Loopback HTTP server that serves a 3 by 2
 * PNG at one path and nothing at another. The default bitmap must show at once and the fetched one
 * must replace it. The AppImageCache entry must serve a second view without a second request. A
 * failed fetch must leave the default in place after exactly one request.
 */
package com.talrinor.wepay.widget.image;

import static com.talrinor.wepay.example.HostRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.talrinor.wepay.app.util.AppImageCache;
import com.talrinor.wepay.kuang.bind.BankCardSignServiceNetworkTest.Loopback;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: bank logos are fetched once, cached and shown; a failed fetch keeps the default. */
@RunWith(RobolectricTestRunner.class)
public class CPImageViewTest {

    /**
     * Casts the drawable, so each view checked must hold a BitmapDrawable, default or fetched; a
     * null drawable would throw here.
     */
    private static Bitmap shown(CPImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void logoIsFetchedOnceCachedAndShownAndAFailedFetchKeepsTheDefault() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 3 by 2 size lets the width and height checks tell the fetched bitmap from the 1 by 1
        // default.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        try (Loopback server = Loopback.open()) {
            server.replies.put("/logo/icbc.png", png.toByteArray());
            String url = server.origin() + "/logo/icbc.png";
            Activity activity = Robolectric.setupActivity(Activity.class);
            Bitmap def = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

            CPImageView first = new CPImageView(activity);
            first.setImageUrl(url, def, null);
            // The default must already show right after setImageUrl, before any background fetch
            // can finish.
            assertSame(def, shown(first));
            settle(() -> shown(first) != def, 10000);
            assertEquals(3, shown(first).getWidth());
            assertEquals(2, shown(first).getHeight());
            assertSame(shown(first), AppImageCache.getInstance().get(url));

            CPImageView second = new CPImageView(activity);
            second.setImageUrl(url, def, null);
            settle(() -> shown(second) != def, 2000);
            // assertSame proves the second view got the very instance the cache holds, and a hit
            // count of 1 proves it was not downloaded again.
            assertSame(shown(first), shown(second));
            assertEquals(1, server.hits("/logo/icbc.png"));

            CPImageView missing = new CPImageView(activity);
            missing.setImageUrl(server.origin() + "/logo/none.png", def, null);
            settle(() -> server.hits("/logo/none.png") > 0, 10000);
            // A condition that never holds is used only to spend the 300 limit, giving a retry or
            // a late image time to appear before the counts are checked.
            settle(() -> false, 300);
            assertEquals(1, server.hits("/logo/none.png"));
            assertSame(def, shown(missing));
        }
    }
}
