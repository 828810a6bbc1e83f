// Stand-in for the segmented-control button of the bookworm widget library the app used (not
// served): a RadioButton with a coloured line along its bottom edge.
package at.bookworm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import at.bookworm.R;

/**
 * RadioButton that draws a line of lineColor under its text, lineHeightSelected high when
 * checked and lineHeightUnselected high otherwise. textAllCaps1 shows the text in capitals.
 */
public class SegmentedControlButton extends RadioButton {

	private Paint pincelLinea;
	private int altoMarcado;
	private int altoNoMarcado;

	public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedControlButton, defStyle, 0);
		pincelLinea = new Paint();
		pincelLinea.setColor(a.getColor(R.styleable.SegmentedControlButton_lineColor, 0));
		altoNoMarcado = a.getDimensionPixelSize(R.styleable.SegmentedControlButton_lineHeightUnselected, 0);
		altoMarcado = a.getDimensionPixelSize(R.styleable.SegmentedControlButton_lineHeightSelected, 0);
		if (a.hasValue(R.styleable.SegmentedControlButton_textAllCaps1)) {
			setAllCaps(a.getBoolean(R.styleable.SegmentedControlButton_textAllCaps1, false));
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int alto = isChecked() ? altoMarcado : altoNoMarcado;
		if (alto > 0) {
			canvas.drawRect(0, getHeight() - alto, getWidth(), getHeight(), pincelLinea);
		}
	}
}
