/*
 * Network model that fetches images as Bitmaps. The constructor installs a PayNetClient as the
 * model's client, and loadImage wraps one fetch in a task run by onlineExecute, passing the
 * notifier to the client inside a ResultCallbackAdapter.
 */
package com.talrinor.wepay.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.talrinor.maframe.ResultCallbackAdapter;
import com.talrinor.maframe.ResultNotifier;
import com.talrinor.maframe.ResultNotifyTask;
import com.talrinor.network.NetModel;
import com.talrinor.wepay.app.util.PayNetClient;

public class ImageModel extends NetModel
{
	public PayNetClient imageClient = null;

	public ImageModel(Context context)
	{
		super(context);
		this.imageClient = new PayNetClient(context);
		// The same client is kept in both fields, so NetModel works through the client this class
		// calls.
		this.mNetClient = this.imageClient;
	}

	public final void loadImage(final String url, final ResultNotifier<Bitmap> resultNotifier)
	{
		onlineExecute(new ResultNotifyTask(resultNotifier)
		{
			protected final void onExecute()
			{
				ImageModel.this.imageClient.loadImage(url, new ResultCallbackAdapter<Bitmap>(resultNotifier));
			}
		});
	}
}
