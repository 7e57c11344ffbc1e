/*
 * The fragment drives each gesture: it calls setFragment and the two bitmap setters, then
 * setTouchPosition on touch-down, showAnime on each move and closeAnime on finger-up. All geometry
 * comes from the fragment's getBounds. mCorner, mFinger and mTarget hold the whole curl state, and
 * onDraw derives everything from the corner-to-finger vector. While bAnimating is set, every input
 * method returns early and the bitmaps cannot be replaced; finishAnime then clears both bitmaps
 * and calls killPageCurlView on the fragment.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.melraro.android.syrefen.lib.R;

/**
 * Page curl effect over the page view. The front page is folded along the perpendicular bisector
 * of its right corner and the finger, the folded flap is drawn mirrored, and the background page
 * shows where the front is folded away. Flipping right curls the current page off to the next
 * one; flipping left lays the previous page back over the current one. On finger up the turn is
 * completed or cancelled on a timer, and the fragment is told.
 */
public class PageCurlView extends View {

	// めくり方: 0 = 縦の折り目, 1 = 指の高さに合わせて傾く折り目
	private static final int CURLMODE_SIMPLE = 0;

	private boolean bEnableDebugMode = false;
	private int mCurlSpeed;						// 1回の更新で進む距離(px)
	private int mUpdateRate;					// 更新間隔(ms)
	private int mInitialEdgeOffset;				// 折り目を最低限ページ端から離す距離(px)
	private int mCurlMode;

	private ContentsViewFragment mFragment = null;
	private Bitmap mFrontImageBitmap = null;
	private Bitmap mBackgroundImageBitmap = null;

	private boolean bFlipRight = true;			// 右側からめくる(次ページ)
	private boolean bAnimating = false;			// 指を離した後のアニメーション中
	private boolean bFlipComplete = false;		// アニメーション終了時にページを変える

	private final PointF mCorner = new PointF();	// めくるページの角
	private final PointF mFinger = new PointF();	// 角を引っ張る位置
	private final PointF mTarget = new PointF();	// アニメーションの行き先

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mBackSidePaint = new Paint();
	private final Paint mFoldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDebugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageCurlView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageCurlView);
		bEnableDebugMode = a.getBoolean(R.styleable.PageCurlView_enableDebugMode, false);
		// Speed and rate are clamped to at least 1 so every animator step moves and is never
		// reposted with a zero delay; with the defaults the curl moves 40 px every 20 ms.
		mCurlSpeed = Math.max(1, a.getInt(R.styleable.PageCurlView_curlSpeed, 40));
		mUpdateRate = Math.max(1, a.getInt(R.styleable.PageCurlView_updateRate, 20));
		mInitialEdgeOffset = a.getInt(R.styleable.PageCurlView_initialEdgeOffset, 20);
		mCurlMode = a.getInt(R.styleable.PageCurlView_curlMode, CURLMODE_SIMPLE);
		a.recycle();

		// 紙の裏面は白っぽく
		mBackSidePaint.setColor(Color.argb(170, 255, 255, 255));
		mFoldPaint.setColor(Color.argb(90, 0, 0, 0));
		mFoldPaint.setStrokeWidth(4);
		mDebugPaint.setColor(Color.RED);
		mDebugPaint.setStrokeWidth(3);
	}

	public void setFragment(ContentsViewFragment fragment) {
		mFragment = fragment;
	}

	/**
	 * Touch-down point. The half of the page it falls in picks the direction: the right half
	 * flips to the next page, the left half back to the previous one.
	 */
	public void setTouchPosition(float x, float y) {
		if (bAnimating) {
			return;
		}
		// Compares x with half the image view width from the fragment; for example, with width
		// 1000, a touch at x 600 flips right and one at x 400 flips left.
		bFlipRight = x > mFragment.getWidthForYubiTmageView() / 2;

		// 下半分なら下の角、上半分なら上の角をめくる
		Rect bounds = mFragment.getBounds();
		// The corner is always on the right edge of the bounds, even for a left flip; y only
		// chooses between the top and bottom corner.
		mCorner.set(bounds.right, y > mFragment.getheightForYubiTmageView() / 2 ? bounds.bottom : bounds.top);
		mFinger.set(x, y);
	}

	public boolean getbFlipRight() {
		return bFlipRight;
	}

	public void setFrontImageBitmap(Bitmap bitmap) {
		if (!bAnimating) {
			mFrontImageBitmap = bitmap;
		}
	}

	public void setmBackgroundImageBitmap(Bitmap bitmap) {
		if (!bAnimating) {
			mBackgroundImageBitmap = bitmap;
		}
	}

	/**
	 * Draws the curl toward the finger; called for each move while dragging.
	 */
	public void showAnime(float x, float y) {
		if (bAnimating) {
			return;
		}
		setFinger(x, y);
		invalidate();
	}

	/**
	 * Finger up. Past the middle of the page the turn is completed, otherwise it falls back; the
	 * curl then moves there on a timer.
	 */
	public void closeAnime(float x, float y) {
		if (bAnimating) {
			return;
		}
		setFinger(x, y);

		Rect bounds = mFragment.getBounds();
		// Uses the clamped finger x against the bounds centre. With bounds 0..1000, a right flip
		// released at x 300 completes and one released at x 700 falls back; a left flip behaves
		// the opposite way.
		boolean pastMiddle = mFinger.x < bounds.centerX();
		bFlipComplete = bFlipRight ? pastMiddle : !pastMiddle;

		// 右めくりの完了と左めくりの取り消しはページを左へめくり切る、それ以外は平らに戻す
		if (bFlipRight == bFlipComplete) {
			// With the finger one page width left of the bounds, the fold midpoint lands on the
			// left edge and the whole front page is folded away; the other target brings the
			// finger back onto the corner, which draws the page flat.
			mTarget.set(bounds.left - bounds.width(), mCorner.y);
		} else {
			mTarget.set(mCorner.x, mCorner.y);
		}

		bAnimating = true;
		mHandler.post(mAnimator);
	}

	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			// x moves by mCurlSpeed toward the target and y by the same fraction of its remaining
			// gap, so the finger travels in a straight line. For example, dx -300 at speed 40
			// moves x by -40 and y by 40/300 of its gap.
			float dx = mTarget.x - mFinger.x;
			// Within one step the finger snaps onto the target and the animation ends. This also
			// ends it at once when only y differs, and it keeps dx non-zero for the division
			// below.
			if (Math.abs(dx) <= mCurlSpeed) {
				mFinger.set(mTarget);
				finishAnime();
				return;
			}
			float step = Math.signum(dx) * mCurlSpeed;
			mFinger.y += (mTarget.y - mFinger.y) * step / dx;
			mFinger.x += step;
			invalidate();
			mHandler.postDelayed(this, mUpdateRate);
		}
	};

	private void finishAnime() {
		bAnimating = false;
		mFrontImageBitmap = null;
		mBackgroundImageBitmap = null;

		if (bFlipComplete) {
			// 0 = 前ページ, 1 = 次ページ
			mFragment.setPage(bFlipRight ? 1 : 0);
		}
		mFragment.killPageCurlView();
	}

	private void setFinger(float x, float y) {
		Rect bounds = mFragment.getBounds();
		// x stays between one page width left of the bounds and mInitialEdgeOffset short of the
		// corner; for example, a corner at 1000 with offset 20 caps x at 980.
		float fx = Math.max(bounds.left - bounds.width(), Math.min(x, mCorner.x - mInitialEdgeOffset));
		float fy = mCorner.y;
		// In simple mode y stays on the corner's row, which keeps the fold vertical; otherwise y
		// is clamped into the bounds and the fold tilts.
		if (mCurlMode != CURLMODE_SIMPLE) {
			fy = Math.max(bounds.top, Math.min(y, bounds.bottom));
		}
		mFinger.set(fx, fy);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mAnimator);
		bAnimating = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until both bitmaps are set and not recycled, for example after
		// finishAnime has cleared them.
		if (mFrontImageBitmap == null || mBackgroundImageBitmap == null
				|| mFrontImageBitmap.isRecycled() || mBackgroundImageBitmap.isRecycled()) {
			return;
		}
		Rect bounds = mFragment.getBounds();

		float dx = mCorner.x - mFinger.x;
		float dy = mCorner.y - mFinger.y;
		float len = (float) Math.sqrt(dx * dx + dy * dy);
		// A vector shorter than one pixel is too short to normalize, so the page is drawn flat
		// instead.
		if (len < 1) {
			// 折れていない
			canvas.drawBitmap(mFrontImageBitmap, null, bounds, mPaint);
			return;
		}

		// 折り目: 角と指の中点を通り、角から指への向きに垂直な直線
		float mx = (mCorner.x + mFinger.x) / 2;
		float my = (mCorner.y + mFinger.y) / 2;
		// n is the unit vector from finger to corner, and t, its perpendicular, runs along the
		// fold through (mx, my). For example, corner (1000, 0) and finger (600, 0) give midpoint x
		// 800, n (1, 0) and t (0, 1), a vertical fold at x 800.
		float nx = dx / len;
		float ny = dy / len;
		float tx = -ny;
		float ty = nx;

		canvas.drawBitmap(mBackgroundImageBitmap, null, bounds, mPaint);

		// 折り目より手前(角の反対側)の表ページ
		canvas.save();
		// The -n side lies away from the corner, which is the part of the front page that is not
		// lifted.
		canvas.clipPath(halfPlane(mx, my, -nx, -ny, tx, ty));
		canvas.drawBitmap(mFrontImageBitmap, null, bounds, mPaint);
		canvas.restore();

		// 折り返した部分は折り目で鏡映した裏面
		float angle = (float) Math.toDegrees(Math.atan2(ty, tx));
		Matrix mirror = new Matrix();
		mirror.setTranslate(-mx, -my);
		mirror.postRotate(-angle);
		mirror.postScale(1, -1);
		mirror.postRotate(angle);
		mirror.postTranslate(mx, my);

		canvas.save();
		canvas.concat(mirror);
		// After concat, both clips apply in unmirrored page coordinates and keep the corner-side
		// part of the front page, which the matrix then draws on the other side of the fold.
		canvas.clipRect(bounds);
		canvas.clipPath(halfPlane(mx, my, nx, ny, tx, ty));
		canvas.drawBitmap(mFrontImageBitmap, null, bounds, mPaint);
		canvas.drawRect(bounds, mBackSidePaint);
		canvas.restore();

		// 折り目の影
		float l = bounds.width() + bounds.height();
		canvas.save();
		canvas.clipRect(bounds);
		canvas.drawLine(mx + tx * l, my + ty * l, mx - tx * l, my - ty * l, mFoldPaint);
		canvas.restore();

		if (bEnableDebugMode) {
			canvas.drawCircle(mFinger.x, mFinger.y, 10, mDebugPaint);
			canvas.drawLine(mCorner.x, mCorner.y, mFinger.x, mFinger.y, mDebugPaint);
		}
	}

	/**
	 * The half plane on the side n of the line through (mx, my) along t, as a large polygon.
	 */
	private Path halfPlane(float mx, float my, float nx, float ny, float tx, float ty) {
		// The polygon is a 2l by l rectangle on the n side of the line, approximating the
		// unbounded half plane for the clipping in onDraw.
		final float l = 10000;
		Path p = new Path();
		p.moveTo(mx + tx * l, my + ty * l);
		p.lineTo(mx + tx * l + nx * l, my + ty * l + ny * l);
		p.lineTo(mx - tx * l + nx * l, my - ty * l + ny * l);
		p.lineTo(mx - tx * l, my - ty * l);
		p.close();
		return p;
	}
}
