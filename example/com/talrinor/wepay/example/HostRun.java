/*
 * Runs the whole pay flow as one JUnit test. follow turns the host's pending start request into a
 * live WePayActivity, settle alternates real sleeps with looper time until a condition holds, and
 * deliver plays the system's result hand-off back to the host. The helpers are public and static,
 * so other tests can reuse them in the same order.
 */
package com.talrinor.wepay.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrinor.wepay.R;
import com.talrinor.wepay.kuang.ui.WePayActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start: Robolectric plays the device. It launches HostActivity, follows the intent
 * WePay.pay started into WePayActivity, lets the start run, prints the texts of the screen the SDK
 * shows, then presses back, confirms the quit dialog and prints what the host received.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

    @Test
    public void start() {
        HostActivity host = Robolectric.setupActivity(HostActivity.class);
        // A non-null error means WePay.pay started nothing, so there is no intent to follow.
        if (host.error != null) {
            return;
        }
        WePayActivity pay = follow(host);
        // Waits up to 15 s of real time, about 75 s of looper time, for the SDK to finish or leave
        // the splash.
        settle(() -> pay.isFinishing() || !onSplash(pay), 15000);
        System.out.println("screen: " + visibleTexts(pay.getWindow().getDecorView()));
        if (!pay.isFinishing()) {
            pay.onBackPressed();
            // The condition never holds, so this runs all 30 steps, 300 ms real and 1500 ms looper
            // time, giving the quit dialog time to appear.
            settle(() -> false, 300);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        }
        deliver(host, pay);
    }

    /** Starts the WePayActivity that the host asked for. */
    public static WePayActivity follow(HostActivity host) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Building with the host's intent gives WePayActivity the extras WePay.pay put in; setup
        // runs it through create, start and resume.
        return Robolectric.buildActivity(WePayActivity.class, started.intent).setup().get();
    }

    /**
     * Runs the main looper until done, or for at most maxMillis of real time: the SDK's background
     * threads sleep in real time, while the looper's clock runs five times as fast.
     */
    public static void settle(BooleanSupplier done, long maxMillis) {
        // Each step sleeps 10 ms and idles the looper 50 ms, so maxMillis 300 means 30 steps; done
        // is checked before every step, so a condition that already holds waits nothing.
        for (long waited = 0; waited < maxMillis && !done.getAsBoolean(); waited += 10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; every later sleep then throws at once, so the
                // remaining steps only idle the looper.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** True while the splash screen is the only screen shown. */
    public static boolean onSplash(WePayActivity pay) {
        return pay.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null
                || pay.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass()
                        .getSimpleName().equals("SplashFragment");
    }

    /** Hands the SDK's result to the host, as the system does when WePayActivity finishes. */
    public static void deliver(HostActivity host, Activity pay) {
        Intent result = shadowOf(pay).getResultIntent();
        // The host's pending request is found by the intent it started, which is pay's own intent.
        shadowOf(host).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), result);
    }

    /** The texts of the text views a person sees under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so returning here skips all its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; buttons count too, being TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
