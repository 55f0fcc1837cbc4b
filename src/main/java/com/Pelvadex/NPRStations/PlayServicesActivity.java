package com.Pelvadex.NPRStations;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.List;

/**
 * Base for activities that build an API client from getApis and getScopes and handle connection
 * failures.
 */
public abstract class PlayServicesActivity extends AppCompatActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public static final String errorDialogTag = PlayServicesActivity.class.getName() + "errorDialog";
	static final int errorResolveRequest = 8675309;
	/**
	 * True while a resolution or error dialog is showing; it blocks more failure handling and the
	 * connect in onStart.
	 */
	private boolean resolvingError;
	private GoogleApiClient apiClient;
	/**
	 * Null entries in either list are skipped.
	 */
	protected abstract List getApis();
	protected abstract List getScopes();
	public void clearResolvingError() {
		resolvingError = false;
	}
	public GoogleApiClient getApiClient() {
		return apiClient;
	}
	private void showErrorDialog(int errorCode) {
		ErrorDialogFragment dialog = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ErrorDialogFragment.errorCodeArg, errorCode);
		dialog.setArguments(args);
		dialog.show(getFragmentManager(), errorDialogTag);
	}
	/**
	 * Called when the connection attempt fails
	 *
	 * Response to failing to connect to the API client. If the error has
	 * a resolution, the user will be prompted to resolve it.
	 * Otherwise a standard error dialog is shown.
	 * @param result The connection failure result
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// avoid callbacks while dialogs/activities are in foreground
		if(! resolvingError) {
			if(result.hasResolution()) {
				try {
					// start the resolution for this error
					resolvingError = true;
					result.startResolutionForResult(this, errorResolveRequest);
				}
				catch(IntentSender.SendIntentException err) {
					apiClient.connect();
				}
			}
			else {
				showErrorDialog(result.getErrorCode());
				// ErrorDialogFragment clears this again when the dialog is dismissed.
				resolvingError = true;
			}
		}
	}
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		switch(request) {
			case errorResolveRequest:
				// The flag is cleared on any response, so after a cancelled resolution onStart can
				// try again.
				resolvingError = false;
				if(response == RESULT_OK) {
					if( ! apiClient.isConnecting() && ! apiClient.isConnected()) {
						apiClient.connect();
					}
				}
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restoring the flag keeps a recreated activity from starting a second resolution.
		resolvingError = (savedInstanceState != null ? savedInstanceState.getBoolean("resolving_error", false) : false);
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);
		List apis = getApis();
		if(apis != null) {
			for(Api api: (List<Api>)apis) {
				if(api != null)	builder.addApi(api);
			}
		}
		List scopes = getScopes();
		if(scopes != null) {
			for(Scope scope: (List<Scope>)scopes) {
				if(scope != null) builder.addScope(scope);
			}
		}
		// With no APIs no client is built, and onStart and onStop then skip it.
		if(apis != null && ! apis.isEmpty()) {
			apiClient = builder.build();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("resolving_error", resolvingError);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(! resolvingError && apiClient != null) apiClient.connect();
	}
	
	@Override
	protected void onStop() {
		// A client still connecting is disconnected too, so it does not connect after the stop.
		if(apiClient != null && (apiClient.isConnected() || apiClient.isConnecting())) apiClient.disconnect();
		super.onStop();
	}
}
