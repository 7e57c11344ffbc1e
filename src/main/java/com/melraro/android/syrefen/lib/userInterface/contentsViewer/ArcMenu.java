/*
 * Fans a set of icon views out from a touch point along a quarter circle and gathers them back.
 * popMenus puts every icon on the point and animates each one onto a circle whose radius is 1.5
 * times the first icon's width. The angle steps so the fan opens toward the middle of the base
 * view, and each target is clamped inside that view. CloseMenu animates the icons back to a point
 * and hides them when that animation ends or is cancelled. The context must be an Activity that
 * holds the base view and all icon views.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class ArcMenu {
	
	// 回転ボタン用表示座標計算クラス
	int[] _viewIds = null;
	int _baseId;
	Context _context = null;
	
	public ArcMenu(Context context, int id, int[] viewIds)
	{
		_context = context;
		_viewIds = viewIds;
		_baseId = id;
	}
	
	private Activity getActivity() { return (Activity)_context; }
	
	public void popMenus(float pointX, float pointY) {
		final float radius = getRadius();
		
		final View baseView = getActivity().findViewById(_baseId);
		Rect rectBase = new Rect();
		baseView.getLocalVisibleRect(rectBase);
		int ratio;
		float angle;
		// Example with four icons and a point right of and below the base center: ratio is -90/3 =
		// -30 and angle starts at 0. The icons go straight up, then to -30, -60 and -90 degrees,
		// so the last one sits straight left.
		if (rectBase.centerX() < pointX) {
			ratio = -90 / (_viewIds.length-1);
			if (rectBase.centerY() < pointY) {
				angle = 0.0f;
			} else {
				angle = 270.0f;
			}
		} else {
			ratio = 90 / (_viewIds.length-1);
			if (rectBase.centerY() < pointY) {
				angle = 0.0f;
			} else {
				angle = 90.0f;
			}
		}
	    
		for (int viewId : _viewIds) {
			final View view = getActivity().findViewById(viewId);
			
			float iconCenterX = view.getWidth() / 2;
			float iconCenterY = view.getHeight() / 2;
			view.setX(pointX - iconCenterX);
			view.setY(pointY - iconCenterY);
			
			// 移動先のポイントを計算
			float newPositonX = (float) (radius * Math.sin(Math.toRadians(angle)));
			// Angle 0 points up: sin gives the horizontal offset and cos the vertical one, which
			// is subtracted because screen y grows downward.
			float newPositonY = (float) (radius * Math.cos(Math.toRadians(angle)));
			
			float posx = pointX + newPositonX - iconCenterX;
			float posy = pointY - newPositonY - iconCenterY;
			posx = Math.max(0.0f, Math.min(rectBase.width() - iconCenterX * 2.0f, posx));
			posy = Math.max(0.0f, Math.min(rectBase.height() - iconCenterY * 2.0f, posy));

			view.animate()
			.x(posx)
			.y(posy)
			.setDuration(200);
			view.setVisibility(View.VISIBLE);

			angle += ratio;
			
			// Clears the hide listener that CloseMenu may have left on this animator, so the end
			// of the pop animation does not hide the icons.
			view.animate().setListener(null);
		}
	}

	public void CloseMenu(float pointX, float pointY) {
		for (int viewId : _viewIds) {
			final View view = getActivity().findViewById(viewId);
			view.animate().x(pointX)
					.y(pointY)
					.setDuration(200)
					.alpha(100)
					.alphaBy(0);

			view.animate().setListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {
					hideViews();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					hideViews();
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
				}
			});
		}
	}

	private void hideViews() {
		for (int viewId : _viewIds) {
			// Activityまたはビューが取得できない場合は処理を中断する
			Activity activity = getActivity();
			if (activity == null) break;
			View view = activity.findViewById(viewId);
			if (view == null) break;
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	private float getRadius()
	{
		final View view = getActivity().findViewById(_viewIds[0]);
		return (float) (view.getWidth() * 1.5);
	}
}
