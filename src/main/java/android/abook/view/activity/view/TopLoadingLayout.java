/*
 * Header view for a pull-to-refresh list that shows an arrow, a spinner, a status label and a
 * last-update line, and switches among pull, release, refreshing and idle states. The constructor
 * inflates the layout, picks the arrow by mode and builds two 150 ms rotations that flip the arrow
 * to -180 degrees and back, holding the end angle. releaseToRefresh and pullToRefresh run those
 * rotations, refreshing swaps the arrow for the spinner, and reset shows the arrow again. A
 * nonzero refreshTime, set beforehand, is what lets each state method write the last-update line.
 */
package android.abook.view.activity.view;

import android.abook.util.StringUtil;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansavio.android.R;

public class TopLoadingLayout extends FrameLayout
{

	/**
	 * Length in milliseconds of both arrow rotations.
	 */
	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;

	/**
	 * Time handed to StringUtil.adjustTime; while it is 0, no state method touches the last-update
	 * line, which keeps whatever text it had.
	 */
	public Long refreshTime = 0L;

	String refreshDefault = getResources().getString(
			R.string.pull_to_refresh_pull_label);

	private final ImageView mHeaderImage;

	private final ProgressBar mHeaderProgress;

	private final TextView mHeaderText;

	private final TextView mRefreshText;

	private final Animation mRotateAnimation;

	private final Animation mResetRotateAnimation;

	private String mPullLabel;

	private String mRefreshingLabel;

	private String mReleaseLabel;

	public TopLoadingLayout(Context context, int mode, String releaseLabel,
			String pullLabel, String refreshingLabel, String refreshComplete,
			TypedArray attrs)
	{
		super(context);

		// Inflating with this view as root attaches the layout here and returns this view, so the
		// lookups below search this layout's children.
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_header, this);
		mHeaderText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		mHeaderImage = (ImageView) header
				.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) header
				.findViewById(R.id.pull_to_refresh_progress);
		mRefreshText = (TextView) header.findViewById(R.id.refresh_time);

		final Interpolator interpolator = new LinearInterpolator();
		// Both rotations pivot on the arrow's center (0.5 of its own width and height). They share
		// one linear interpolator, which holds no state.
		mRotateAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setInterpolator(interpolator);
		mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		// fillAfter keeps the arrow at -180 degrees after the flip ends, until another animation
		// starts or the animation is cleared.
		mRotateAnimation.setFillAfter(true);

		mResetRotateAnimation = new RotateAnimation(-180f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mResetRotateAnimation.setInterpolator(interpolator);
		mResetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mResetRotateAnimation.setFillAfter(true);

		mReleaseLabel = releaseLabel;
		mPullLabel = pullLabel;
		mRefreshingLabel = refreshingLabel;

		switch (mode)
		{

		// Pull-up shows the up arrow, and every other mode shows the down arrow.
		case PullToRefreshBase.MODE_PULL_UP_TO_REFRESH:
			mHeaderImage
					.setImageResource(R.drawable.zhx_pulltorefresh_up_arrow);
			break;
		default:
			mHeaderImage
					.setImageResource(R.drawable.zhx_pulltorefresh_down_arrow);
			break;
		}

		// ptrHeaderTextColor, when present, colors only the header text. attrs must not be null.
		if (attrs.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor))
		{
			final int color = attrs.getColor(R.styleable.PullToRefresh_ptrHeaderTextColor, Color.BLACK);
			setTextColor(color);
		}

	}

	/**
	 * Returns to the idle state. Unlike the other state methods, it writes the adjusted time
	 * without the last-update prefix and does not touch the arrow's animation.
	 */
	public void reset()
	{
		mHeaderText.setText(mPullLabel);

		if (refreshTime != 0)
		{
			mRefreshText.setText(StringUtil.adjustTime(refreshTime));
		}
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	public void releaseToRefresh()
	{
		mHeaderText.setText(mReleaseLabel);
		if (refreshTime != 0)
		{
			mRefreshText.setText(new StringBuilder(getResources().getString(
					R.string.pull_to_refresh_last_update)).append(
					StringUtil.adjustTime(refreshTime)).toString());
		}

		// Clearing first restarts the flip from 0 even if the reverse rotation is still running.
		mHeaderImage.clearAnimation();
		mHeaderImage.startAnimation(mRotateAnimation);
	}

	/**
	 * The label setters only store text; it appears on the next matching state call.
	 */
	public void setPullLabel(String pullLabel)
	{
		mPullLabel = pullLabel;
	}

	public void refreshing()
	{
		mHeaderText.setText(mRefreshingLabel);
		if (refreshTime != 0)
		{
			mRefreshText.setText(new StringBuilder(getResources().getString(
					R.string.pull_to_refresh_last_update)).append(
					StringUtil.adjustTime(refreshTime)).toString());
		}

		// Clearing drops the held -180 angle, so when reset shows the arrow again it points the
		// way its drawable does.
		mHeaderImage.clearAnimation();
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	public void setRefreshingLabel(String refreshingLabel)
	{
		mRefreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel)
	{
		mReleaseLabel = releaseLabel;
	}

	/**
	 * Back to the pull state: the reverse rotation turns a flipped arrow from -180 to 0, and it
	 * starts at -180 even if the arrow was not flipped.
	 */
	public void pullToRefresh()
	{
		mHeaderText.setText(mPullLabel);
		if (refreshTime != 0)
		{
			mRefreshText.setText(new StringBuilder(getResources().getString(
					R.string.pull_to_refresh_last_update)).append(
					StringUtil.adjustTime(refreshTime)).toString());
		}

		mHeaderImage.clearAnimation();
		mHeaderImage.startAnimation(mResetRotateAnimation);
	}

	public void setTextColor(int color)
	{
		mHeaderText.setTextColor(color);
	}

	/**
	 * Only stores the time; the text changes on the next state method call.
	 */
	public void setRefreshTime(long refreshTime)
	{
		this.refreshTime = refreshTime;
	}
}
