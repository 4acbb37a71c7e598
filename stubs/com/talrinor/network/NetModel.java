// Stand-in for the maker's com.talrinor.network library (not available here): base of the request-sending models.
package com.talrinor.network;

import android.content.Context;

import com.talrinor.maframe.ResultCallbackAdapter;
import com.talrinor.maframe.ResultNotifier;
import com.talrinor.maframe.ResultNotifyTask;
import com.talrinor.network.protocol.RequestParam;

/**
 * Sends requests through mNetClient, each guarded by its notifier's start.
 */
public class NetModel {
    protected Context mContext;
    protected NetClient mNetClient;

    public NetModel(Context context) {
        mContext = context;
        mNetClient = new NetClient(context);
    }

    protected void onlineExecute(ResultNotifyTask<?> task) {
        task.execute(mContext);
    }

    /**
     * Posts param (already encrypted by the client) and reports the reply to resultNotifier.
     */
    protected <T> void onlineExecute(final RequestParam param, final ResultNotifier<T> resultNotifier) {
        onlineExecute(new ResultNotifyTask<T>(resultNotifier) {
            @Override
            protected void onExecute() {
                mNetClient.payExecute(param, new ResultCallbackAdapter<T>(resultNotifier));
            }
        });
    }
}
