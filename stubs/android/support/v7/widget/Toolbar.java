// Stand-in for the support-library toolbar (android.support.v7.widget.Toolbar).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework toolbar under the support name.
 */
public class Toolbar extends android.widget.Toolbar {
	/**
	 * Here this listener extends the framework one, while the real support listener stands alone.
	 */
	public interface OnMenuItemClickListener extends android.widget.Toolbar.OnMenuItemClickListener {
	}

	public Toolbar(Context context) {
		super(context);
	}

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		super.setOnMenuItemClickListener(listener);
	}
}
