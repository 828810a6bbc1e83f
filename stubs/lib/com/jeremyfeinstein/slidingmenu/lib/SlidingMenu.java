// Stand-in for the SlidingMenu library's SlidingMenu view, written for this app's calls
// (BaseAppActivity): holds the menu (behind) and the content (above) and slides the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

	/** Drag from the left edge of the content (or, with the menu open, from the visible strip). */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Drag from anywhere. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** No dragging; only toggle/showMenu/showContent move it. */
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout detras;
	private final FrameLayout delante;

	private boolean slidingEnabled = true;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int touchModeBehind = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private float behindScrollScale;
	private float fadeDegree;

	/** How far the menu is open: 0 closed, 1 fully open. */
	private float abierto;
	private ValueAnimator animacion;
	private final Paint fundido = new Paint();

	private final int margen;
	private final int touchSlop;
	private float xInicio, yInicio, abiertoInicio;
	private boolean candidato, arrastrando;

	public SlidingMenu(Context context) {
		super(context);
		detras = new FrameLayout(context);
		delante = new FrameLayout(context);
		addView(detras);
		addView(delante);
		detras.setVisibility(INVISIBLE);
		fundido.setColor(0xFF000000);
		margen = (int) (48 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	/** Puts v as the content (above view), replacing the previous one. */
	public void setContent(View v, ViewGroup.LayoutParams params) {
		delante.removeAllViews();
		delante.addView(v, params);
	}

	/** Puts v as the menu (behind view), replacing the previous one; null leaves it empty. */
	public void setMenu(View v) {
		detras.removeAllViews();
		if (v != null) {
			detras.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/** Holder of the menu, so a layout can be inflated into it with its own layout params. */
	public ViewGroup getMenuHolder() {
		return detras;
	}

	public ViewGroup getContentHolder() {
		return delante;
	}

	public void setSlidingEnabled(boolean b) {
		slidingEnabled = b;
		if (!b) {
			mover(0f, false);
		}
	}

	public void setTouchModeAbove(int i) {
		touchModeAbove = i;
	}

	public void setTouchModeBehind(int i) {
		touchModeBehind = i;
	}

	/** The width of content that stays visible when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much the menu moves with the content: 0 stays still, 1 moves as far as the content. */
	public void setBehindScrollScale(float f) {
		behindScrollScale = f;
		colocar();
	}

	/** How dark the menu gets as it closes: 0 never, 1 black when closed. */
	public void setFadeDegree(float f) {
		fadeDegree = f;
		invalidate();
	}

	public boolean isMenuShowing() {
		return abierto > 0f;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (slidingEnabled) {
			mover(1f, true);
		}
	}

	public void showContent() {
		mover(0f, true);
	}

	private int anchoMenu() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void mover(float destino, boolean animar) {
		if (animacion != null) {
			animacion.cancel();
			animacion = null;
		}
		if (!animar || getWidth() == 0 || destino == abierto) {
			abierto = destino;
			colocar();
			return;
		}
		animacion = ValueAnimator.ofFloat(abierto, destino);
		animacion.setDuration(250);
		animacion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				abierto = (Float) a.getAnimatedValue();
				colocar();
			}
		});
		animacion.start();
	}

	/** Moves the content and the menu to match abierto. */
	private void colocar() {
		int ancho = anchoMenu();
		delante.setTranslationX(abierto * ancho);
		detras.setTranslationX(-(1f - abierto) * ancho * behindScrollScale);
		detras.setVisibility(abierto > 0f ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int ancho = getDefaultSize(0, widthMeasureSpec);
		int alto = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(ancho, alto);
		int altoSpec = MeasureSpec.makeMeasureSpec(alto, MeasureSpec.EXACTLY);
		detras.measure(MeasureSpec.makeMeasureSpec(Math.max(0, ancho - behindOffset), MeasureSpec.EXACTLY), altoSpec);
		delante.measure(MeasureSpec.makeMeasureSpec(ancho, MeasureSpec.EXACTLY), altoSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		detras.layout(0, 0, detras.getMeasuredWidth(), b - t);
		delante.layout(0, 0, r - l, b - t);
		colocar();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == delante && abierto > 0f) {
			int x = (int) delante.getTranslationX();
			// the menu darkens as it closes
			if (fadeDegree > 0f) {
				fundido.setAlpha((int) (255 * fadeDegree * (1f - abierto)));
				canvas.drawRect(0, 0, x, getHeight(), fundido);
			}
			// the shadow lies on the menu, just left of the content
			if (shadow != null && shadowWidth > 0) {
				shadow.setBounds(x - shadowWidth, 0, x, getHeight());
				shadow.draw(canvas);
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			xInicio = ev.getX();
			yInicio = ev.getY();
			abiertoInicio = abierto;
			arrastrando = false;
			candidato = puedeEmpezar(xInicio);
			// with the menu open, a touch on the visible strip of content belongs to the menu
			return isMenuShowing() && xInicio >= delante.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			if (candidato && empiezaArrastre(ev)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// reached only when no child took the touch
			xInicio = ev.getX();
			yInicio = ev.getY();
			abiertoInicio = abierto;
			arrastrando = false;
			candidato = puedeEmpezar(xInicio);
			return candidato || isMenuShowing();
		case MotionEvent.ACTION_MOVE:
			if (!arrastrando && candidato) {
				empiezaArrastre(ev);
			}
			if (arrastrando && anchoMenu() > 0) {
				float f = abiertoInicio + (ev.getX() - xInicio) / anchoMenu();
				abierto = Math.max(0f, Math.min(1f, f));
				colocar();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (arrastrando) {
				mover(abierto >= 0.5f ? 1f : 0f, true);
			} else if (isMenuShowing() && xInicio >= delante.getTranslationX()) {
				// a tap on the content beside the menu closes it
				showContent();
			}
			arrastrando = false;
			candidato = false;
			return true;
		}
		return false;
	}

	private boolean puedeEmpezar(float x) {
		if (!slidingEnabled) {
			return false;
		}
		if (isMenuShowing()) {
			return touchModeBehind == TOUCHMODE_FULLSCREEN
					|| (touchModeBehind == TOUCHMODE_MARGIN && x >= delante.getTranslationX());
		}
		return touchModeAbove == TOUCHMODE_FULLSCREEN || (touchModeAbove == TOUCHMODE_MARGIN && x <= margen);
	}

	private boolean empiezaArrastre(MotionEvent ev) {
		float dx = ev.getX() - xInicio;
		float dy = ev.getY() - yInicio;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			arrastrando = true;
			if (animacion != null) {
				animacion.cancel();
				animacion = null;
			}
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return arrastrando;
	}
}
