/*
 * Draws the page dots of a ViewFlow. The flow hands it absolute scroll offsets and settled
 * positions, and both set mPosition. Each update redraws and, when fading is on, restarts the fade
 * timer.
 */
package com.jaldedex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.lansavio.android.R;

/**
 * One circle per page of a ViewFlow, in a row; the active circle follows the flow as it scrolls.
 * Attributes: activeColor, inactiveColor, radius, centered (the row is centred, else it starts
 * at the left padding), activeType and inactiveType (stroke or fill), and fadeOut (milliseconds
 * of rest after which the circles fade away; 0 keeps them).
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	/**
	 * Type 0 draws the circle's outline and any other value fills it, so the active circle
	 * defaults to filled and the inactive ones to outlines.
	 */
	private static final int STYLE_STROKE = 0;

	private ViewFlow mViewFlow;
	private float mRadius;
	private boolean mCentered;
	private int mFadeOut;
	private Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The page in sight, with the fraction of the next one while the flow scrolls. */
	private float mPosition;

	/**
	 * Fades the whole view out in half a second; setFillAfter keeps it invisible until shown
	 * clears the animation.
	 */
	private Runnable mFade = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation fade = new AlphaAnimation(1, 0);
			fade.setDuration(500);
			fade.setFillAfter(true);
			startAnimation(fade);
		}
	};

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		setPaint(mActivePaint, a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_activeType, 1));
		setPaint(mInactivePaint, a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE));
		// The default radius is 4 dp, turned into pixels by the screen density.
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * getResources().getDisplayMetrics().density);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		mFadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
	}

	private static void setPaint(Paint paint, int color, int type) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		requestLayout();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		if (mViewFlow.getWidth() > 0) {
			// With a 480 px flow and h 720, mPosition is 1.5, so the active circle sits halfway
			// between the second and third.
			mPosition = h / (float) mViewFlow.getWidth();
			shown();
		}
	}

	@Override
	public void onSwitched(View view, int position) {
		mPosition = position;
		shown();
	}

	/** Redraws at full strength and, with fadeOut set, fades again after that much rest. */
	private void shown() {
		invalidate();
		if (mFadeOut > 0) {
			// Clearing the animation brings the dots back to full strength, and removing the
			// pending fade restarts the rest period from this move.
			clearAnimation();
			removeCallbacks(mFade);
			postDelayed(mFade, mFadeOut);
		}
	}

	private int getCount() {
		return mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Circle centres are four radii apart.
		int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(mRadius * (4 * getCount() - 2)) + 2;
		// The extra 2 px leave one pixel each side, matching the +1 that onDraw adds to the
		// centres.
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius) + 2;
		// For 3 pages and radius 4 the row is 4 * (12 - 2) = 40 px: the first centre is at 4, the
		// last at 36, plus a radius on each side.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		float step = 4 * mRadius;
		// A centred row ignores padding: with 3 circles, step 16 and a 100 px view, the first
		// centre is at (100 - 32) / 2 = 34.
		float left = mCentered ? (getWidth() - (count - 1) * step) / 2 : getPaddingLeft() + mRadius + 1;
		float y = getPaddingTop() + mRadius + 1;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, y, mRadius, mInactivePaint);
		}
		if (count > 0) {
			// Drawn after the inactive circles so it covers them, at a fractional place while the
			// flow scrolls.
			canvas.drawCircle(left + mPosition * step, y, mRadius, mActivePaint);
		}
	}
}
