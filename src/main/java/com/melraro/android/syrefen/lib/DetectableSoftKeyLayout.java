/*
 * LinearLayout that guesses on every measure pass whether the soft keyboard is showing and reports
 * the answer to its listener. It compares its measured height with the screen height, minus the
 * status bar and the action bar height stored in AppPreferences. Normal measuring then continues
 * unchanged. The view's context must be an Activity, or the cast throws ClassCastException.
 */
package com.melraro.android.syrefen.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.melraro.android.syrefen.lib.settings.AppPreferences;

public class DetectableSoftKeyLayout extends LinearLayout {

    private OnSoftKeyShownListener listener;
    private Context mContext;
    
    public DetectableSoftKeyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setListener(OnSoftKeyShownListener listener) {
        this.listener = listener;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	
    	final int action_bar_height = AppPreferences.getInt(mContext, "action_bar_height");
    	Log.v("info","action_bar_height:"+ action_bar_height);
    	
    	final int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    	Log.v("info","viewHeight:" + viewHeight);
    	Activity activity = (Activity) getContext();
    	
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        
        int statusBarHeight = rect.top;
        Log.v("info","statusBarHeight:" + statusBarHeight);
        
        int screenHeight = activity
                .getWindowManager().getDefaultDisplay().getHeight();
        Log.v("info","screenHeight:" + screenHeight);
        
        // For example, a screen of 1920 with a status bar of 75, an action bar of 168 and a view
        // of 800 gives 1920-75-800-168 = 877, which reports the keyboard as shown. A view of 1677
        // gives 0, which reports it as hidden.
        final int diff = (screenHeight - statusBarHeight) - viewHeight - action_bar_height;
        Log.v("info","diff:" + diff);

        if(listener != null) {
            // The 100-pixel margin keeps small height differences from being reported as a visible
            // keyboard.
            if(diff > 100){
                listener.onSoftKeyShown(true);
            } else {
                listener.onSoftKeyShown(false);
            }
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public interface OnSoftKeyShownListener{
        public void onSoftKeyShown(final boolean isShown);
    }
}
