// Stand-in for the segmented-control button of the bookworm widget library the app used (not
// served): only the base RadioButton that RadioLikeButton extends, which no layout uses.
package at.bookworm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SegmentedControlButton extends RadioButton {

	public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
