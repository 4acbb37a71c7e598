// Stand-in for the maker's com.talrinor.maframe library (not available here): passes a Result on to a ResultNotifier.
package com.talrinor.maframe;

import com.talrinor.maframe.concurrent.Callbackable;

/**
 * Hands a Result to a notifier: code 0 as success with obj, any other code as failure. Anything
 * that is not a Result is a failure with code -1.
 */
public class ResultCallbackAdapter<DataType> implements Callbackable<Result<DataType>> {
    private final ResultNotifier<DataType> notifier;

    public ResultCallbackAdapter(ResultNotifier<DataType> notifier) {
        this.notifier = notifier;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void callback(Object obj) {
        if (!(obj instanceof Result)) {
            notifier.notifyFailure(-1, "No result");
            return;
        }
        Result<?> result = (Result<?>) obj;
        if (result.code == 0) {
            notifier.notifySuccess((DataType) result.obj, result.message);
        } else {
            notifier.notifyFailure(result.code, result.message);
        }
    }
}
