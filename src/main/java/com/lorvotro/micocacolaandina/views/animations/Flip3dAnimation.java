package com.lorvotro.micocacolaandina.views.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Flip3dAnimation extends Animation
{
	public static final int FLIP_LEFT_IN = 0;
	public static final int FLIP_LEFT_OUT = 1;
	public static final int FLIP_RIGHT_IN = 2;
	public static final int FLIP_RIGHT_OUT = 3;

	final static String TAG = "Flip3dAnimation";
	private final float mFromDegrees;
	private final float mToDegrees;
	private float mCenterX;
	private float mCenterY;
	private boolean mParentRelative;
	private boolean mHasCenter;
	private Camera mCamera;

	/**
	 * Direction picks a fixed quarter turn of 90 degrees, and unknown values act like
	 * FLIP_RIGHT_OUT. Duration is 400 ms.
	 */
	public Flip3dAnimation(boolean parentRelative, int direction)
	{
		mParentRelative = parentRelative;

		switch (direction)
		{
			case FLIP_LEFT_IN:
				mFromDegrees = 90.0f;
				mToDegrees = 0.0f;
				break;
			case FLIP_LEFT_OUT:
				mFromDegrees = 0.0f;
				mToDegrees = -90.0f;
				break;
			case FLIP_RIGHT_IN:
				mFromDegrees = -90.0f;
				mToDegrees = 0.0f;
				break;
			case FLIP_RIGHT_OUT:
				mFromDegrees = 0.0f;
				mToDegrees = 90.0f;
				break;
			default:
				mFromDegrees = 0.0f;
				mToDegrees = 90.0f;
		}

		mHasCenter = false;
		setDuration(400);
	}

	/**
	 * Creates a new 3D rotation on the Y axis. The rotation is defined by its
	 * start angle and its end angle. Both angles are in degrees. The rotation
	 * is performed around the center of the view, or of its parent when
	 * parentRelative is true.
	 * 
	 * @param parentRelative
	 *            true to rotate around the parent's center
	 * @param fromDegrees
	 *            the start angle of the 3D rotation
	 * @param toDegrees
	 *            the end angle of the 3D rotation
	 */
	public Flip3dAnimation(boolean parentRelative, float fromDegrees, float toDegrees)
	{
		mParentRelative = parentRelative;
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mHasCenter = false;
		setDuration(400);
	}

	public Flip3dAnimation(boolean parentRelative, float fromDegrees, float toDegrees,
			float centerX, float centerY)
	{
		mParentRelative = parentRelative;
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mHasCenter = true;
		setDuration(400);
	}

	@Override
	public Flip3dAnimation clone()
	{
		// The copy is rebuilt through a constructor, so its duration and other settings come from
		// that constructor, not from this instance. The center is kept only if it was given
		// explicitly.
		Flip3dAnimation o = null;
		if (mHasCenter)
		{
			o = new Flip3dAnimation(mParentRelative, mFromDegrees, mToDegrees, mCenterX, mCenterY);
		}
		else
		{
			o = new Flip3dAnimation(mParentRelative, mFromDegrees, mToDegrees);
		}
		return o;

	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		// The camera exists only after initialize, and applyTransformation relies on it.
		mCamera = new Camera();
		if (!mHasCenter)
		{
			// Without an explicit center, rotation is about the midpoint; for example, width 200
			// gives centerX 100.
			mCenterX = (mParentRelative ? parentWidth : width) / 2.0f;
			mCenterY = (mParentRelative ? parentHeight : height) / 2.0f;
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		final float fromDegrees = mFromDegrees;
		// The angle moves linearly with interpolated time; for example, 90 to 0 at time 0.5 gives
		// 45.
		float degrees = fromDegrees + ((mToDegrees - fromDegrees) * interpolatedTime);

		final float centerX = mCenterX;
		final float centerY = mCenterY;
		final Camera camera = mCamera;

		final Matrix matrix = t.getMatrix();

		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// The view shrinks as the turn grows: 45 degrees gives 0.75, and 90 gives 0.5.
		float scale = 1.f - Math.abs((degrees) / 180.0f);
		matrix.preScale(scale, scale);

		// Moving the center to the origin before the rotation and back after it makes the turn
		// happen about the center, not the top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

}
