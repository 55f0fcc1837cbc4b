// Stand-in for the support-library compat activity (android.support.v7.app.AppCompatActivity).
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
	/** Uses the toolbar as the action bar, through Activity.setActionBar. */
	public void setSupportActionBar(Toolbar toolbar) {
		// Here the toolbar goes to the framework Activity.setActionBar, while the real
		// AppCompatActivity wraps it in its own compat action bar.
		setActionBar(toolbar);
	}
}
