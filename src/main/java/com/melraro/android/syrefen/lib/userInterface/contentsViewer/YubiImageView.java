/*
 * Shows one page bitmap scaled to the view, with stepped zoom, panning and tap, long-press and
 * double-tap handling, and passes most actions on to its ContentsViewFragment. Screen coordinates
 * map to image coordinates through zoom_scale and shift_x/shift_y. dragge_x/dragge_y hold a pan
 * offset that applies only while a drag is in progress and is added into the shift on release.
 * Drawing paints the scaled bitmap, then translucent overlays for highlight rectangles stored in
 * image pixels, then asks the fragment to draw the page number and any cutout image. setFragment
 * must be called before any draw or touch, and setBitmap starts each page by resetting zoom and
 * pan. The fit-to-view scale is computed on the first draw, once the view size is known.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melraro.android.syrefen.lib.R;

import java.util.ArrayList;
import java.util.List;

public class YubiImageView extends View implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

   /**
    * Horizontal release distance in pixels, measured from the press point, beyond which the
    * page-move decision methods return true.
    */
   private final int PAGEMOVE_DRAGGED_RANGE = 100;          // ドラッグの範囲
   /**
    * A release within this many pixels of the press point on both axes, after more than TOUCH_TIME
    * milliseconds, counts as a tap event in getCanTapevent.
    */
   private final int TOUCH_RANGE = 20;                      // タッチ距離１
   private final int TOUCH_TIME = 200;                      // タッチ時間１
   /**
    * Zoom steps that multiply zoom_scale_whole. Index 0 is fit-to-view, and
    * getCanZoomIn/getCanZoomOut keep zoom_scale_index inside this array.
    */
   private final float[] ZOOM_SCALE_ARRAY = {1.0F, 2.0F, 3.0F};
   /**
    * Both overlays are black with partial alpha; the selected range is darker (alpha 100) than the
    * full set of ranges (alpha 50).
    */
   private final int SELECT_RANGE_COLOR = Color.argb(100, 0, 0, 0);
   private final int SELECT_RANGE_ALL_COLOR = Color.argb(50, 0, 0, 0);
   private final int SELECT_RANGE_TIME = 1000;              // 文字反転の時間

   private int zoom_scale_index = 0;
   /**
    * Fit scale recorded by setZoomWhole. A value of 0 means it has not been computed yet, and
    * onDraw uses that as its cue to compute it.
    */
   private float zoom_scale_whole = 0;
   private Bitmap image_buffer = null;
   private BitmapDrawable image_resize = null;

   /**
    * Screen position = image pixel * zoom_scale + shift (+ dragge while dragging).
    */
   private float zoom_scale = 1;                            // 拡大率
   /**
    * Compared with zoom_scale by exact float equality to decide whether the page is shown whole,
    * which is the only state that allows page curl effects.
    */
   private float zoom_scale_init = 1;                       // 拡大率（最初）

   private float shift_x = 0;                               // 表示位置 x
   private float shift_y = 0;                               // 表示位置 y
   /**
    * Live pan offset relative to the press point; it is always zeroed on release after being added
    * into shift_x/shift_y.
    */
   private float dragge_x = 0;                              // タッチ位置のx移動値
   private float dragge_y = 0;                              // タッチ位置のy移動値
   /**
    * Set in onSizeChanged and zero before the first layout, so a centre zoom before layout pivots
    * at (0, 0).
    */
   private int width = 0;                                   // スクリーン幅
   private int height = 0;                                  // スクリーン高さ

   private ContentsViewFragment mFragment = null;           // フラグメント

   private boolean on_touch = false;        // タッチ中
   /**
    * Press position, used as the drag origin and as the reference point for the tap and page-move
    * distance checks.
    */
   private int fast_x = 0;                  // 最初に触った位置のx
   private int fast_y = 0;                  // 最初に触った位置のy
   private RectF select_range = new RectF(0, 0, 0, 0);
   /**
    * Highlight rectangles in bitmap pixels, built by setBitmap; null means no overlay.
    */
   private List<Rect> select_range_all = null;

   private boolean tapLocked = false;                       // タップロック
   private boolean singleTapLocked = false;                 // 文字反転単押し処理適用中
   private boolean longPressLocked = false;                 // 文字反転ロングプレス処理ロック
   /**
    * Set when a press dismisses a long-press result, so that the single-tap confirmation that
    * follows is swallowed once.
    */
   private boolean longPressLockedForSingleTapConfirmed = false;

   /**
    * Position of the last long press, passed back to the fragment on the next press while the
    * long-press lock is held.
    */
   float screenMenuX = 0;
   float screenMenuY = 0;
   
   // content内の画像座標
   private float contentImageX = 0;
   private float contentImageY = 0;

   private boolean pageCurlViewDrag = false;    // ページめくり効果ドラッグ中

   /**
    * Drag-start markers. Zero means not yet captured; the first ACTION_MOVE fills them and
    * ACTION_UP clears them.
    */
   private long eventDragTime = 0;            // ドラッグ開始時間
   private int eventDragX = 0;                // ドラッグ開始位置x値
   private int eventDragY = 0;                // ドラッグ開始位置y値

   private GestureDetector mGestureDetector;

   private boolean dragDecisionFlg = false;

   public YubiImageView(Context context, AttributeSet attrs) {
      super(context, attrs);

      // The single-listener constructor also registers this view as the double-tap listener,
      // because it implements OnDoubleTapListener.
      mGestureDetector = new GestureDetector(this);
   }

   public void setFragment(ContentsViewFragment fr) {
      mFragment = fr;
   }

   /**
    * サイズ変更
    */
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      // Reads the view's current size rather than the callback arguments; both describe the new
      // size.
      width = getWidth();
      height = getHeight();
   }

   /**
    * 描画
    */
   @SuppressLint("DrawAllocation") @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (image_buffer != null) {
         // The first draw after setBitmap computes the fit scale here, because width and height
         // are reliable only after layout.
         if (zoom_scale_whole == 0) {
            setZoomWhole();
         }

         // The settled shift plus the live drag offset gives the on-screen origin; getBounds uses
         // the same formula.
         int drawLeft = (int)(shift_x + dragge_x);
         int drawTop = (int)(shift_y + dragge_y);
         // Example: a 1000x1500 bitmap at zoom 0.8 with shift (40, 0) and no drag gives bounds
         // (40, 0, 840, 1200).
         Rect bounds = new Rect(drawLeft,
                                drawTop,
                                (int)(image_buffer.getWidth() * zoom_scale) + drawLeft,
                                (int)(image_buffer.getHeight() * zoom_scale) + drawTop);
         image_resize.setBounds(bounds);
         // Drawing a recycled bitmap throws, so that frame's image is skipped.
         if (!image_resize.getBitmap().isRecycled()) {
            image_resize.draw(canvas);
         }
         
         Paint paint = new Paint();
         paint.setAntiAlias(true);
         
         // タップ範囲色付け
         drawTapRectAll(paint, canvas);   // 全部有効範囲
         drawTapRect(paint, canvas);      // 選択有効範囲
         
         // pageNo描画
         drawPageNo(paint, canvas);
         
         // The cutout is drawn last, unscaled, at the screen position stored in
         // contentImageX/contentImageY.
         if(mFragment.getContentCutoutBitmap() != null){
            // コンテント内画像の拡大縮小
            canvas.drawBitmap(mFragment.getContentCutoutBitmap(), getContentImageX(), getContentImageY(), paint);
         }
      }
   }

   /**
    * 選択色塗描画
    */
   private void drawTapRect(Paint paint, Canvas canvas) {
      paint.setColor(SELECT_RANGE_COLOR);
      paint.setStyle(Paint.Style.FILL);
      // Converts select_range from bitmap pixels to screen pixels using the same mapping as the
      // image.
      RectF rectf = new RectF(select_range.left * zoom_scale + shift_x + dragge_x,
                              select_range.top * zoom_scale + shift_y + dragge_y,
                              select_range.right * zoom_scale + shift_x + dragge_x,
                              select_range.bottom * zoom_scale + shift_y + dragge_y);
      // While either lock is held the whole view is dimmed first, so the selected rectangle,
      // painted again on top, appears darker.
      if (singleTapLocked || longPressLocked) {
         RectF rectf_all = new RectF(0, 0, width, height);
         canvas.drawRect(rectf_all, paint);
      }
      canvas.drawRect(rectf, paint);
   }

   /**
    * 全部選択色塗描画
    */
   private void drawTapRectAll(Paint paint, Canvas canvas) {
      if (select_range_all != null) {
         paint.setColor(SELECT_RANGE_ALL_COLOR);
         paint.setStyle(Paint.Style.FILL);

         for (int i = 0; i < select_range_all.size(); i++) {
            Rect row = select_range_all.get(i);
            RectF rectf = new RectF(row.left * zoom_scale + shift_x + dragge_x,
                                    row.top * zoom_scale + shift_y + dragge_y,
                                    row.right * zoom_scale + shift_x + dragge_x,
                                    row.bottom * zoom_scale + shift_y + dragge_y);
            canvas.drawRect(rectf, paint);
         }
      }
   }

   /**
    * page描画
    */
   @SuppressLint({ "DefaultLocale", "DrawAllocation" }) private void drawPageNo(Paint paint, Canvas canvas) {

      paint.setColor(Color.argb(100, 0, 234, 50));
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Color.argb(255, 0, 0, 0));
      // The page number itself is drawn by the fragment.
      mFragment.drawPageNow();
   }

   /**
    * bitmap描画
    */
   public void setBitmap(Bitmap b, List<RectF> lr) {
      // init resets zoom, pan and selections but leaves the lock flags, the curl-drag flag and the
      // cutout position unchanged.
      init();
      image_buffer = b;
      image_resize = new BitmapDrawable(image_buffer);
      image_resize.setAntiAlias(true);

      List<Rect> lrf = null;
      // Incoming rectangles are fractions of the bitmap size. For example, left 0.25 on an
      // 800-pixel-wide bitmap becomes 200. A null list leaves no overlay.
      if (lr != null) {
         lrf = new ArrayList<Rect>();
         for (int i = 0; i < lr.size(); i++) {
            RectF row = lr.get(i);
            Rect rect = new Rect((int)(row.left * b.getWidth()),
                                 (int)(row.top * b.getHeight()),
                                 (int)(row.right * b.getWidth()),
                                 (int)(row.bottom * b.getHeight()));
            lrf.add(rect);
         }
      }

      select_range_all = lrf;
      invalidate();
   }

   /**
    * 初期化
    */
   private void init() {
      image_buffer = null;
      image_resize = null;
      zoom_scale_index = 0;
      zoom_scale_whole = 0;
      zoom_scale = 1;
      shift_x = 0;
      shift_y = 0;
      dragge_x = 0;
      dragge_y = 0;
      on_touch = false;
      fast_x = 0;
      fast_y = 0;
      select_range = new RectF(0, 0, 0, 0);
      select_range_all = null;
   }

   /**
    * 拡大モード可能か
    */
   public boolean getCanZoomIn() {
      // With three steps this is true at indexes 0 and 1.
      return zoom_scale_index < ZOOM_SCALE_ARRAY.length - 1;
   }

   /**
    * 縮小モード可能か
    */
   public boolean getCanZoomOut() {
      return zoom_scale_index > 0;
   }

   /**
    * 拡大モードに設定
    */
   public void setZoomInCenter() {
      // Zoom buttons are ignored while a long press or tap lock is active; the view centre is the
      // pivot.
      if (!(longPressLocked || tapLocked)) {
         setZoomIn(width / 2, height / 2);
      }
   }

   /**
    * 縮小モードに設定
    */
   public void setZoomOutCenter() {
      if (!(longPressLocked || tapLocked)) {
         setZoomOut(width / 2, height / 2);
      }
   }

   /**
    * 拡大モードに設定
    */
   private void setZoomIn(int x, int y) {
      if (getCanZoomIn()) {
         zoom_scale_index++;
         setZoom(x, y);
      }
   }

   /**
    * 縮小モードに設定
    */
   private void setZoomOut(int x, int y) {
      if (getCanZoomOut()) {
         zoom_scale_index--;
         // Returning to index 0 recomputes the fit scale and recentres, instead of scaling around
         // the pivot.
         if (zoom_scale_index == 0) {
            setZoomWhole();
         } else {
            setZoom(x, y);
         }
      }
   }

   /**
    * 全体表示に設定
    */
   private void setZoomWhole() {
      updateZoomScaleWhole();
      // zoom_scale_whole becomes nonzero here, so onDraw stops recomputing the fit.
      zoom_scale_whole = zoom_scale;
      zoom_scale_index = 0;
      mFragment.setZoomControlsEnabled();
      invalidate();
   }

   /**
    * 指定位置（x, y）を拡大または縮小する。
    */
   private void setZoom(int x, int y) {
      updateZoomScaleAtPivotXY(x, y);
      mFragment.setZoomControlsEnabled();
      invalidate();
   }

   /**
    * 拡大率を更新する（全体表示）。
    */
   private void updateZoomScaleWhole() {
      // 拡大率とシフト位置を再設定
      zoom_scale = Math.min((float)width / image_buffer.getWidth(),
                            (float)height / image_buffer.getHeight());
      // zoom_scale_init is set only here, so it always holds the latest fit scale.
      zoom_scale_init = zoom_scale;
      // Centres the image. Example: view 1080x1920, image 1000x1500: scales 1.08 and 1.28, so min
      // 1.08; shift_x = 540 - 500*1.08 = 0 and shift_y = 960 - 750*1.08 = 150.
      shift_x = width / 2f - image_buffer.getWidth() / 2f * zoom_scale;
      shift_y = height / 2f - image_buffer.getHeight() / 2f * zoom_scale;
   }

   /**
    * 指定位置（x, y）を拡大または縮小する。
    */
   private void updateZoomScaleAtPivotXY(float x, float y) {
      // The new scale is always the fit scale times the step, not a multiple of the current scale.
      float zoomNew = zoom_scale_whole * ZOOM_SCALE_ARRAY[zoom_scale_index];

      // Keeps the image point under the pivot fixed. transx uses the old zoom and shift, so
      // zoom_scale must be updated after this. Example: zoom 1.08, shift_x 0, pivot 540 gives
      // image x 500; at 2.16, shift_x = 540 - 1080 = -540.
      shift_x = x - transx(x) * zoomNew;
      shift_y = y - transy(y) * zoomNew;
      zoom_scale = zoomNew;
   }

   /**
    * 画像サイズに合わせた x を計算する。
    */
   private float transx(float x) {
      // Inverse of the draw mapping. It ignores dragge_x, so it matches the screen only when no
      // drag offset is pending.
      return (x - shift_x) / zoom_scale;
   }

   /**
    * 画像サイズに合わせた y を計算する。
    */
   private float transy(float y) {
      return (y - shift_y) / zoom_scale;
   }

   /**
    * タッチイベント処理
    */
   @Override
   public boolean onTouchEvent(MotionEvent e) {
      // While a cutout image is shown, any touch closes it and is consumed without further
      // handling.
      if(mFragment.getShowContentImageFlg()){
         // 画像cutoutを閉じる
         mFragment.showReturnContentImage();
         mFragment.setShowContentImageFlg(false);
         mFragment.setCancelCustomToastHandler();
         invalidate();
      } else {
         if (!tapLocked) {
            // Returning false here without a bitmap means the view receives no further events of
            // this gesture.
            if (image_buffer == null) {
               return false;
            } else if (mGestureDetector.onTouchEvent(e)) {
               return true;
            }
   
            int x = (int)e.getX();
            int y = (int)e.getY();
            switch (e.getAction()) {
               case MotionEvent.ACTION_DOWN:  // タッチダウン
                  touchPressed(x, y);
                  // A press while the long-press lock is held reports the earlier long-press
                  // position back to the fragment and arms the one-time swallow of the next single
                  // tap.
                  if (longPressLocked) {
                     mFragment.actionLongPressReturn(screenMenuX, screenMenuY);
                     longPressLockedForSingleTapConfirmed = true;
                  }
                  break;
               case MotionEvent.ACTION_UP:    // タッチアップ
                  // Clears the drag-start markers so the next gesture's first move captures fresh
                  // values.
                  eventDragTime = 0;
                  eventDragX = 0;
                  eventDragY = 0;
                  // The last argument is how long the finger was down, in milliseconds.
                  touchReleased(x, y, e.getEventTime() - e.getDownTime());
                  break;
               case MotionEvent.ACTION_MOVE:  // ドラッグ中
                  if (eventDragTime == 0) {
                     eventDragTime = e.getEventTime();
                  }
                  if (eventDragX == 0) {
                     eventDragX = x;
                  }
                  if (eventDragY == 0) {
                     eventDragY = y;
                  }
                  touchDragged(x, y, e.getEventTime(), e);
                  break;
               default:
                  break;
            }
            return super.onTouchEvent(e);
         }
      }
      // Reached when a cutout was dismissed or taps are locked; the event is consumed.
      return true;
   }

   /**
    * タッチダウン処理
    */
   private void touchPressed(int x, int y) {
      // フッターメニュー
      LinearLayout footer_menu = (LinearLayout)mFragment.getActivity().findViewById(R.id.footer_menu);
      // The footer strip at the bottom of the view is excluded from the page curl hot zones.
      int footer_menu_height = footer_menu.getHeight();
      
      // Image coordinates of the press, used for the link and sound hit tests.
      float fx = transx(x);
      float fy = transy(y);

      if (!longPressLocked) {
         // 全体表示中のみページめくり効果を表示
         if (zoom_scale == zoom_scale_init) {
            mFragment.setTouchPositionPageCurlView(x, y);

            // A press on a link or sound region does not start a curl.
            if (!mFragment.checkFindRunLink(mFragment.getDrawPageNow(), fx, fy) && 
                !mFragment.checkFindRunSound(mFragment.getDrawPageNow(), fx, fy)) {
               // Left-edge strip of the fragment's switching width; the curl starts 10 px inward.
               // The right edge mirrors this.
               if (x >= 0 && x <= mFragment.getWidthPageSwitching()) {
                  if (height - footer_menu_height > y) {
                     mFragment.showPageCurlView(x + 10, y);
                  }
               } else if (x >= width - mFragment.getWidthPageSwitching() && x <= width) {
                  if (height - footer_menu_height > y) {
                     mFragment.showPageCurlView(x - 10, y);
                  }
               }
            }
         }

         fast_x = x;
         fast_y = y;

         // When zoomed, each drag starts with no offset from the new press point.
         if (getCanZoomOut()) {
            dragge_x = 0;
            dragge_y = 0;
         }

         on_touch = true;
      }
   }

   /**
    * ドラッグ処理
    */
   private void touchDragged(int x, int y, long eventTime, MotionEvent event) {
      // 方向判断
      dragDecisionFlg = false;
      if (on_touch) {
         if (!longPressLocked) {
            // Movement of 50 px or more from the drag start on either axis makes this a drag.
            // Example: start (300, 400), now (340, 460): dx 40 is under 50, dy 60 is not, so it is
            // a drag.
            if (eventDragX > x) {
               if (eventDragX - x >= 50) {
                  dragDecisionFlg = true;
               }
            } else {
               if (x - eventDragX >= 50) {
                  dragDecisionFlg = true;
               }
            }
            if (eventDragY > y) {
               if (eventDragY - y >= 50) {
                  dragDecisionFlg = true;
               }
            } else {
               if (y - eventDragY >= 50) {
                  dragDecisionFlg = true;
               }
            }

            if (!dragDecisionFlg) {
               // ロングプレス判断
               if (eventTime - eventDragTime >= 500) {
                  onLongPress(event);
               }
            } else {
               // At the fit scale, the curl follows the finger once the drag is 100 ms old.
               if (zoom_scale == zoom_scale_init && eventTime - eventDragTime >= 100) {
                  // つねにONにするとロングプレスができなくなる。
                  mFragment.showPageCurlView(x, y);
               }

               // Panning only happens when zoomed: the offset from the press point is clamped and
               // then redrawn.
               if (getCanZoomOut()) {
                  dragge_x = x - fast_x;
                  dragge_y = y - fast_y;
                  updateDraggeXY();
                  invalidate();
               }
            }
         }
      }
   }
   
   /**
    * タッチ離れす
    */
   private void touchReleased(int x, int y, Long t) {
      if (on_touch) {
         on_touch = false;
         
         if (getCanTapevent(x, y, t)) {
            // 指定位置（x, y）にある文字の反転は行わない
         }
         // When zoomed, the pan is added into the shift so that the next drag starts from the new
         // position.
         if (getCanZoomOut()) {
            shift_x += dragge_x;
            shift_y += dragge_y;
            dragge_x = 0;
            dragge_y = 0;
            fast_x = 0;
            fast_y = 0;
         } else {
            if (getPageMoveNextDecision(x, y)) {
               // 次ページに変える必要ない
            } else if (getPageMoveBackDecision(x, y)) {
               // 戻るページに変える必要ない
            }
         }

         // Closes a curl that was being dragged and clears the flag for the next gesture.
         if (zoom_scale == zoom_scale_init && pageCurlViewDrag) {
            // ページめくり効果を閉じる
            mFragment.closePageCurlView(x, y);

            pageCurlViewDrag = false;
         }
      }
   }

   /**
    * タッチ位置のxとｙを更新する
    */
   private void updateDraggeXY() {
      // Stops the image's left and top edges from moving past the view centre. Example: width
      // 1080, shift_x -540, drag +1200: -540 + 1200 = 660 > 540, so dragge_x = 540 + 540 = 1080.
      dragge_x = shift_x + dragge_x > width / 2 ? width / 2 - shift_x : dragge_x;
      dragge_y = shift_y + dragge_y > height / 2 ? height / 2 - shift_y : dragge_y;

      // Likewise stops the right and bottom edges from moving before the view centre, using the
      // scaled image size.
      dragge_x = shift_x + dragge_x + image_buffer.getWidth() * zoom_scale < width / 2
         ? width / 2 - shift_x - image_buffer.getWidth() * zoom_scale
         : dragge_x;
      dragge_y = shift_y + dragge_y + image_buffer.getHeight() * zoom_scale < height / 2
         ? height / 2 - shift_y - image_buffer.getHeight() * zoom_scale
         : dragge_y;
   }

   /**
    * 次ページに変える判断
    */
   private boolean getPageMoveNextDecision(int x, int y) {
      // True when released more than 100 px left of the press point. Example: press 600, release
      // 450 gives -150, so true.
      return ((x - fast_x < -PAGEMOVE_DRAGGED_RANGE) ? true : false);
   }

   /**
    * 戻るページに変える判断
    */
   private boolean getPageMoveBackDecision(int x, int y) {
      return ((x - fast_x > PAGEMOVE_DRAGGED_RANGE) ? true : false);
   }

   /**
    * タップ中文字反転イベント判断
    */
   private boolean getCanTapevent(int x, int y, Long t) {
      // Distances are absolute, so movement in either direction counts.
      int ax = Math.abs(x - fast_x);
      int ay = Math.abs(y - fast_y);

      return (((ax < TOUCH_RANGE) && (ay < TOUCH_RANGE) && (t > TOUCH_TIME)) ? true : false);
   }

   /**
    * タッチ中処理
    */
   @Override
   public boolean onDown(MotionEvent e) {
      // Returning false leaves the press to the manual handling in onTouchEvent.
      return false;
   }

   /**
    * フリック処理
    */
   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
   }

   /**
    * ロングプレス処理
    */
   @Override
   public void onLongPress(MotionEvent e) {
      // The lock is set even during a curl drag, but the fragment is only told about the long
      // press when no curl is being dragged.
      setLongPressLocked(true);
      if (!pageCurlViewDrag) {
         int x = (int)e.getX();
         int y = (int)e.getY();
         screenMenuX = x;
         screenMenuY = y;
         // Passes both screen and image coordinates of the press.
         mFragment.actionLongPress(x, y, transx(x), transy(y));
      }
   }

   /**
    * スクロール処理
    */
   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      return false;
   }

   /**
    * タッチ処理
    */
   @Override
   public void onShowPress(MotionEvent e) {
   }

   /**
    * シングルタッチアップ処理
    */
   @Override
   public boolean onSingleTapUp(MotionEvent e) {
      return false;
   }

   /**
    * ダブルタップ処理
    */
   @Override
   public boolean onDoubleTap(MotionEvent e) {
      // Double tap from the fit view zooms to the first step at the tap point; from any zoomed
      // step it returns to the fit view.
      if (!longPressLocked) {
         int x = (int)e.getX();
         int y = (int)e.getY();

         // 拡大モードに変更
         if (getCanZoomIn() && !getCanZoomOut()) {
            setZoomIn(x, y);
            // 全体表示に変更
         } else if (getCanZoomIn() && getCanZoomOut()) {
            setZoomWhole();
         } else if (!getCanZoomIn() && getCanZoomOut()) {
            setZoomWhole();
         }
         // Clears on_touch so the double tap's release does not add a pan or test for a page move.
         on_touch = false;
      }
      return false;
   }

   /**
    * ダブルタップイベント処理
    */
   @Override
   public boolean onDoubleTapEvent(MotionEvent e) {
      return false;
   }

   /**
    * シングルタップイベント処理
    */
   @Override
   public boolean onSingleTapConfirmed(MotionEvent e) {
      int x = (int)e.getX();
      int y = (int)e.getY();
      // The first tap after a long-press dismissal is swallowed, and the flag resets.
      if (longPressLockedForSingleTapConfirmed) {
         longPressLockedForSingleTapConfirmed = false;
      } else {
         // Taps are reported to the fragment in image coordinates.
         mFragment.actionTap(transx(x), transy(y));
      }
      return false;
   }

   /**
    * 画像幅をゲットする。
    */
   public int getImageWidth() {
      // Requires a bitmap set by setBitmap.
      return image_buffer.getWidth();
   }

   /**
    * 画像高さをゲットする。
    */
   public int getImageHeight() {
      return image_buffer.getHeight();
   }

   /**
    * 選択範囲をセットする
    */
   public void setSelectRange(RectF r) {
      // r is in bitmap pixels, because drawTapRect scales it by zoom_scale.
      select_range = r;
      invalidate();
   }

   /**
    * タップロックするかをセットする
    */
   public void setTapLocked(boolean lock) {
      tapLocked = lock;
   }

   /**
    * 文字反転単押しロックするかをセットする
    */
   public void setSingleTapLocked(boolean lock) {
      singleTapLocked = lock;
   }

   /**
    * 文字反転単押しロック状態を返す
    */
   public Boolean getSingleTapLocked() {
      return singleTapLocked;
   }

   /**
    * 長押しロックするかをセットする
    */
   public void setLongPressLocked(boolean lock) {
      longPressLocked = lock;
   }

   /**
    * 長押しロック状態を返す
    */
   public Boolean getLongPressLocked() {
      return longPressLocked;
   }

   /**
    * 文字選択反転表示時間を返す
    */
   public int getSelectRangeTime() {
      return SELECT_RANGE_TIME;
   }

   /**
    * 画像から指定のbitmapを切り取る
    */
   public Bitmap getBitmapRect(RectF r, Float zoom) {

      Bitmap content_bitmap = image_buffer;
      // r is in bitmap pixels and the output is scaled by zoom. Example: r 100x50 with zoom 2
      // gives a 200x100 bitmap. A size under 1 pixel makes createBitmap throw.
      int content_width = (int)(r.width() * zoom);
      int content_height = (int)(r.height() * zoom);
      Bitmap tmp_bitmap = Bitmap.createBitmap(content_width, content_height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(tmp_bitmap);
      Rect src = new Rect((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);
      Rect dst = new Rect(0, 0, content_width, content_height);
      // The source area is stretched to fill the whole destination; a null paint uses default
      // drawing.
      canvas.drawBitmap(content_bitmap, src, dst, null);

      return tmp_bitmap;
   }

   /**
    * 拡大率をゲットする
    */
   public Float getZoomScale() {
      return zoom_scale;
   }

   /**
    * シフトxをゲットする
    */
   public Float getShiftX() {
      return shift_x;
   }

   /**
    * シフトｙをゲットする
    */
   public Float getShiftY() {
      return shift_y;
   }

   /**
    * ドラッグ位置のｘをゲットする
    */
   public Float getDraggeX() {
      return dragge_x;
   }

   /**
    * ドラッグ位置のｙをゲットする
    */
   public Float getDraggeY() {
      return dragge_y;
   }

   /**
    * スクリーン幅をゲットする
    */
   public int getScreenWidth() {
      return width;
   }

   /**
    * スクリーン高さをゲットする
    */
   public int getScreenHeight() {
      return height;
   }

   /**
    * 拡大画像X位置設置 
    */
   public void setContentImageX(Float x) {
      contentImageX = x;
   }
   
   /**
    * 拡大画像X位置を返す 
    */
   public Float getContentImageX() {
      return contentImageX;
   }   

   /**
    * 拡大画像Y位置設置 
    */
   public void setContentImageY(Float y) {
      contentImageY = y;
   }

   /**
    * 拡大画像Y位置を返す 
    */
   public Float getContentImageY() {
      return contentImageY;
   }

   /**
    * ページめくり効果ドラッグ中設置 
    */
   public void setpageCurlViewDrag(boolean flg) {
      pageCurlViewDrag = flg;
   }

   /**
    * ページめくり効果ドラッグ中を返す 
    */
   public boolean getpageCurlViewDrag() {
      return pageCurlViewDrag;
   }

   /**
    * 画像の表示範囲を返す 
    */
   public Rect getBounds() {
      // Same screen rectangle as onDraw computes, including any live drag offset.
      int drawLeft = (int)(shift_x + dragge_x);
      int drawTop = (int)(shift_y + dragge_y);
      Rect bounds = new Rect(drawLeft,
                             drawTop,
                             (int)(image_buffer.getWidth() * zoom_scale) + drawLeft,
                             (int)(image_buffer.getHeight() * zoom_scale) + drawTop);
      return bounds;
   }

}
