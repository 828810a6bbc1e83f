package at.bookworm.widget;

import android.content.Context;
import android.util.AttributeSet;

import at.bookworm.R;

/**
 * Encapsulates a toggle button for use in the {@link SegmentedControl} widget,
 * styled with the {@code RadioControlButtonStyle} attribute.
 */
public class RadioLikeButton extends SegmentedControlButton {
    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs XML attributes.
     */
    public RadioLikeButton(Context context, AttributeSet attrs) {
        // Passing RadioControlButtonStyle as the default style attribute lets the theme's value
        // for it style every instance.
        super(context, attrs, R.attr.RadioControlButtonStyle);
    }
}
