// Stand-in for the Google Play services API client (com.google.android.gms.common.api.GoogleApiClient).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connecting always succeeds: onConnected(null) is posted to the main looper, and the client is
 * connecting until it runs.
 */
public class GoogleApiClient {
	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected;
	private boolean connecting;
	private final Runnable connectRunnable = new Runnable() {
		@Override
		public void run() {
			connecting = false;
			connected = true;
			// onConnectionSuspended is never called here, while the real client calls it when the
			// service or network connection is lost.
			for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
				callback.onConnected(null);
			}
		}
	};

	GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	/** The context the client was built with. */
	public Context getContext() {
		return context;
	}

	public void connect() {
		if (!connected && !connecting) {
			connecting = true;
			handler.post(connectRunnable);
		}
	}

	/** A pending connect is dropped. */
	public void disconnect() {
		handler.removeCallbacks(connectRunnable);
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public interface ConnectionCallbacks {
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/** Connecting never fails here, so the listener is not called. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		/** Every API is available here. */
		public Builder addApi(Api api) {
			return this;
		}

		/** Every scope is granted here. */
		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, new ArrayList<ConnectionCallbacks>(callbacks));
		}
	}
}
