// Stand-in for the maker's com.talrinor.maframe library (not available here): a request guarded by its notifier's start.
package com.talrinor.maframe;

import android.content.Context;

/**
 * Runs onExecute once the notifier agrees to start. A runtime error while starting the request is
 * reported as a failure with code -1.
 */
public abstract class ResultNotifyTask<DataType> {
    private final ResultNotifier<DataType> notifier;

    public ResultNotifyTask(ResultNotifier<DataType> notifier) {
        this.notifier = notifier;
    }

    /**
     * Starts the request; its outcome must reach the notifier.
     */
    protected abstract void onExecute();

    public void execute(Context context) {
        if (!notifier.notifyStart()) {
            return;
        }
        try {
            onExecute();
        } catch (RuntimeException e) {
            notifier.notifyFailure(-1, e.getMessage());
        }
    }
}
