// Stand-in for the de.ankri Switch backport, written for this app's calls: hands on to
// android.widget.Switch.
package de.ankri.views;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
