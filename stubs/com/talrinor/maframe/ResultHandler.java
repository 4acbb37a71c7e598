// Stand-in for the maker's com.talrinor.maframe library (not available here): request callbacks run on the main thread.
package com.talrinor.maframe;

import android.os.Handler;
import android.os.Looper;

/**
 * Turns notifications into the onStart, onSuccess/onFailure and onFinish hooks. The outcome hooks
 * run on the main thread: inline when notified there, posted to the main looper otherwise. Every
 * outcome ends with finish(), which runs onFinish at most once per request.
 */
public abstract class ResultHandler<DataType> implements ResultNotifier<DataType> {
    private boolean finished = false;

    public ResultHandler() {
    }

    @Override
    public boolean notifyStart() {
        finished = false;
        return onStart();
    }

    @Override
    public void notifySuccess(final DataType data, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    onSuccess(data, message);
                } finally {
                    finish();
                }
            }
        });
    }

    @Override
    public void notifyFailure(final int code, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    onFailure(code, message);
                } finally {
                    finish();
                }
            }
        });
    }

    /**
     * Ends the request. Only the first call runs onFinish.
     */
    public final void finish() {
        if (finished) {
            return;
        }
        finished = true;
        onFinish();
    }

    /**
     * Returns false to cancel the request; onFinish is then not called.
     */
    protected boolean onStart() {
        return true;
    }

    protected void onSuccess(DataType data, String message) {
    }

    protected void onFailure(int code, String message) {
    }

    protected void onFinish() {
    }

    /**
     * Runs action now on the main thread, else posts it there. NetClient delivers its replies
     * through it too.
     */
    public static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
