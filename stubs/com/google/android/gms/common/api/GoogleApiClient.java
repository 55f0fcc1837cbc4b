// Stand-in for the Google Play services API client (com.google.android.gms.common.api.GoogleApiClient).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connecting always succeeds: onConnected(null) is posted to the main looper, and the client is
 * connecting until it runs.
 */
public class GoogleApiClient {
	private final Context context;
	private final List<o> callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private boolean connecting;
	private final Runnable connectRunnable = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			connected = true;
			for (o callback : new ArrayList<o>(callbacks)) {
				callback.onConnected(null);
			}
		}
	};

	GoogleApiClient(Context context, List<o> callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	/** The context the client was built with. */
	public Context getContext() {
		return context;
	}

	/** Connect. */
	public void a() {
		if (!connected && !connecting) {
			connecting = true;
			handler.post(connectRunnable);
		}
	}

	/** Disconnect; a pending connect is dropped. */
	public void b() {
		handler.removeCallbacks(connectRunnable);
		connecting = false;
		connected = false;
	}

	/** Is connected. */
	public boolean c() {
		return connected;
	}

	/** Is connecting. */
	public boolean d() {
		return connecting;
	}
}
