package com.zenretec.ads.implementation.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs onStart on the calling (UI) thread, the work on a background thread, then onFinish, or
 * onCancel when it was cancelled, back on the UI thread.
 */
public abstract class RequestAsyncTask
{
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile because the flag is set on one thread and read on the main looper's.
	 */
	private volatile boolean cancelled;

	protected abstract void doOnSecondaryThread();

	protected abstract void onStart();

	protected abstract void onFinish();

	protected abstract void onCancel();

	public void execute()
	{
		// onStart runs on the caller's thread before the work thread starts.
		onStart();
		new Thread(new Runnable()
		{
			public void run()
			{
				doOnSecondaryThread();
				// The flag is read only here, after the work. cancel does not stop
				// doOnSecondaryThread; it only picks onCancel over onFinish.
				uiHandler.post(new Runnable()
				{
					public void run()
					{
						if (isCancelled())
						{
							onCancel();
						}
						else
						{
							onFinish();
						}
					}
				});
			}
		}).start();
	}

	public void cancel()
	{
		cancelled = true;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}
}
