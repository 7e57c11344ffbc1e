package com.melraro.android.syrefen.lib.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.melraro.android.syrefen.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本棚のグリッド
 * アダプタのページを横に並べ（表示は1ページずつ）、ページ内は縦にスクロールする。
 * Itemの長押しでドラッグを開始し、重なったItemと入替え（swapItems）、
 * 削除ゾーンで離すと削除（deleteItem）、左右の端で離すと前後のページへ移動する。
 */
public class PagedDragDropGrid extends ScrollView implements View.OnLongClickListener {

	private PagedDragDropGridAdapter adapter;
	private View.OnClickListener clickListener;
	private OnPageChangedListener pageChangedListener;
	/** falseの時は長押しでドラッグしない */
	private boolean longPressFlg = true;
	private int currentPage = 0;

	/** ページごとのItemのView（アダプタの並びと同じ順） */
	private List<List<View>> pageViews = new ArrayList<List<View>>();
	private Container container;

	/** ドラッグ中のView、その位置、左上の座標（コンテナ座標） */
	private View dragged;
	private int draggedIndex;
	private float dragX, dragY;
	/** 指とドラッグ中のViewの左上とのずれ */
	private float offsetX, offsetY;
	/** 最後にACTION_DOWNした位置（コンテナ座標） */
	private float downX = -1, downY = -1;
	private boolean inRemoveZone = false;

	private final Paint zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int zoneHeight;
	private final int edge;

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new Container(context);
		addView(container);
		float density = getResources().getDisplayMetrics().density;
		zoneHeight = (int) (56 * density);
		edge = (int) (24 * density);
		zonePaint.setTextSize(18 * density);
		zonePaint.setTextAlign(Paint.Align.CENTER);
		setWillNotDraw(false);
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		currentPage = 0;
		reload();
	}

	public void setClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	public void setOnPageChangedListener(OnPageChangedListener l) {
		pageChangedListener = l;
	}

	public void setLongPressFlg(boolean flg) {
		longPressFlg = flg;
	}

	/** タップされたItem（タグがBookshelfItemのView）をそのままクリックリスナへ渡す */
	private final View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null && dragged == null) {
				clickListener.onClick(v);
			}
		}
	};

	/**
	 * アダプタから全ページのViewを作り直す
	 */
	private void reload() {
		container.removeAllViews();
		pageViews.clear();
		for (int page = 0; page < adapter.pageCount(); page++) {
			List<View> views = new ArrayList<View>();
			for (int i = 0; i < adapter.itemCountInPage(page); i++) {
				View v = adapter.view(page, i);
				v.setTag(adapter.getItemAt(page, i));
				v.setOnClickListener(itemClick);
				views.add(v);
				container.addView(v);
			}
			pageViews.add(views);
		}
		showPage(Math.max(Math.min(currentPage, adapter.pageCount() - 1), 0));
	}

	private void showPage(int page) {
		boolean changed = (page != currentPage);
		currentPage = page;
		container.setTranslationX(-pageLeft(page));
		if (changed && pageChangedListener != null) {
			pageChangedListener.onPageChanged(this, page);
		}
	}

	private int pageLeft(int page) {
		int x = 0;
		for (int p = 0; p < page; p++) {
			x += adapter.getPageWidth(p);
		}
		return x;
	}

	private int columns() {
		return Math.max(adapter.columnCount(), 1);
	}

	private int cellWidth(int page) {
		return adapter.getPageWidth(page) / columns();
	}

	private int cellHeight(int page) {
		if (adapter.rowCount() != PagedDragDropGridAdapter.AUTOMATIC) {
			return adapter.getPageHeight(page) / Math.max(adapter.rowCount(), 1);
		}
		int h = 0;
		for (View v : pageViews.get(page)) {
			h = Math.max(h, v.getMeasuredHeight());
		}
		return h;
	}

	private int slotX(int page, int index, View v) {
		int cw = cellWidth(page);
		return pageLeft(page) + (index % columns()) * cw + Math.max((cw - v.getMeasuredWidth()) / 2, 0);
	}

	private int slotY(int page, int index) {
		return (index / columns()) * cellHeight(page);
	}

	/** 現在のページでコンテナ座標(x,y)にあるItemの位置（なければ-1） */
	private int indexAt(float x, float y) {
		List<View> views = pageViews.get(currentPage);
		int cw = cellWidth(currentPage);
		int ch = cellHeight(currentPage);
		if (cw <= 0 || ch <= 0 || y < 0) {
			return -1;
		}
		int col = (int) ((x - pageLeft(currentPage)) / cw);
		int index = ((int) y / ch) * columns() + col;
		return (col >= 0 && col < columns() && index < views.size()) ? index : -1;
	}

	private float contentX(MotionEvent ev) {
		return ev.getX() + getScrollX() - container.getTranslationX();
	}

	private float contentY(MotionEvent ev) {
		return ev.getY() + getScrollY();
	}

	private boolean zoneAtBottom() {
		return adapter.deleteDropZoneLocation() != PagedDragDropGridAdapter.TOP;
	}

	/**
	 * Itemの長押し：ドラッグを開始する
	 */
	@Override
	public boolean onLongClick(View v) {
		if (!longPressFlg || adapter == null || dragged != null) {
			return false;
		}
		int index = pageViews.get(currentPage).indexOf(v);
		if (index < 0) {
			return false;
		}
		dragged = v;
		draggedIndex = index;
		dragX = v.getLeft();
		dragY = v.getTop();
		boolean inside = downX >= v.getLeft() && downX < v.getRight() && downY >= v.getTop() && downY < v.getBottom();
		offsetX = inside ? downX - v.getLeft() : v.getWidth() / 2f;
		offsetY = inside ? downY - v.getTop() : v.getHeight() / 2f;
		v.setTranslationZ(8);
		v.setScaleX(1.1f);
		v.setScaleY(1.1f);
		invalidate();
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = contentX(ev);
			downY = contentY(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dragged != null) {
			handleDrag(ev);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragged != null) {
			handleDrag(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void handleDrag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			drag(ev);
			break;
		case MotionEvent.ACTION_UP:
			drag(ev);
			drop(ev.getX());
			break;
		case MotionEvent.ACTION_CANCEL:
			inRemoveZone = false;
			drop(getWidth() / 2f);
			break;
		}
	}

	private void drag(MotionEvent ev) {
		float x = contentX(ev);
		float y = contentY(ev);
		dragX = x - offsetX;
		dragY = y - offsetY;
		dragged.setTranslationX(dragX - dragged.getLeft());
		dragged.setTranslationY(dragY - dragged.getTop());

		// 削除ゾーンの判定と、ゾーンの手前での自動スクロール
		int top = 0;
		int bottom = getHeight();
		if (adapter.showRemoveDropZone()) {
			if (zoneAtBottom()) {
				bottom -= zoneHeight;
				inRemoveZone = ev.getY() > bottom;
			} else {
				top += zoneHeight;
				inRemoveZone = ev.getY() < top;
			}
		}
		if (ev.getY() >= top && ev.getY() < top + edge) {
			scrollBy(0, -edge);
		} else if (ev.getY() <= bottom && ev.getY() > bottom - edge) {
			scrollBy(0, edge);
		}

		// 重なったItemと入替える
		int target = inRemoveZone ? -1 : indexAt(x, y);
		if (target >= 0 && target != draggedIndex) {
			adapter.swapItems(currentPage, draggedIndex, target);
			Collections.swap(pageViews.get(currentPage), draggedIndex, target);
			draggedIndex = target;
			container.requestLayout();
		}
		invalidate();
	}

	/**
	 * ドラッグ終了：削除ゾーンなら削除、左右の端なら前後のページへ移動、それ以外はその位置に置く
	 */
	private void drop(float x) {
		View v = dragged;
		dragged = null;
		v.setTranslationX(0);
		v.setTranslationY(0);
		v.setTranslationZ(0);
		v.setScaleX(1f);
		v.setScaleY(1f);
		int page = currentPage;
		if (inRemoveZone) {
			adapter.deleteItem(page, draggedIndex);
			pageViews.get(page).remove(draggedIndex);
			container.removeView(v);
		} else if (x < edge && page > 0) {
			adapter.moveItemToPreviousPage(page, draggedIndex);
			reload();
			showPage(page - 1);
		} else if (x > getWidth() - edge && page + 1 < adapter.pageCount()) {
			adapter.moveItemToNextPage(page, draggedIndex);
			reload();
			showPage(page + 1);
		}
		inRemoveZone = false;
		container.requestLayout();
		invalidate();
	}

	/**
	 * ドラッグ中は削除ゾーンを表示する
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (dragged != null && adapter.showRemoveDropZone()) {
			int top = getScrollY() + (zoneAtBottom() ? getHeight() - zoneHeight : 0);
			zonePaint.setColor(inRemoveZone ? 0xFFD32F2F : 0xCC555555);
			canvas.drawRect(getScrollX(), top, getScrollX() + getWidth(), top + zoneHeight, zonePaint);
			zonePaint.setColor(Color.WHITE);
			canvas.drawText(getContext().getString(R.string.removeItem), getScrollX() + getWidth() / 2f,
					top + zoneHeight / 2f + zonePaint.getTextSize() / 3f, zonePaint);
		}
	}

	/**
	 * 全ページのItemを並べるコンテナ（ページは横に並ぶ）
	 */
	private class Container extends ViewGroup {

		Container(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = 0;
			int height = 0;
			for (int page = 0; adapter != null && page < pageViews.size(); page++) {
				int cw = cellWidth(page);
				for (View v : pageViews.get(page)) {
					v.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.AT_MOST),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				}
				int rows = (pageViews.get(page).size() + columns() - 1) / columns();
				width += adapter.getPageWidth(page);
				height = Math.max(height, Math.max(adapter.getPageHeight(page), rows * cellHeight(page)));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int page = 0; page < pageViews.size(); page++) {
				List<View> views = pageViews.get(page);
				for (int i = 0; i < views.size(); i++) {
					View v = views.get(i);
					int x = slotX(page, i, v);
					int y = slotY(page, i);
					v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
					if (v == dragged) {
						v.setTranslationX(dragX - x);
						v.setTranslationY(dragY - y);
					}
				}
			}
		}
	}
}
