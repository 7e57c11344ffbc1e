/*
 * Shows one stored note at a time for editing, writes changes back through YubiDbManager, and
 * steps to the neighbouring notes in list order. The "mode" and "id" arguments pick the note and
 * whether it starts in the insert or edit state. onResume loads the note with getMemo, and
 * setUpdate writes it back when the user pages, shares, opens the map, or the fragment is
 * destroyed. A slide-up posting panel offers sharing to other apps and a map of the note's
 * coordinates. Those coordinates come from the note row or, for a new note, from location updates
 * and the embedded WebView's script bridge. Soft-keyboard events switch the page arrows and the
 * panel on and off.
 */
package com.melraro.android.syrefen.lib.memo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melraro.android.syrefen.lib.DetectableSoftKeyLayout;
import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.actionMenuNotesListenerInterface;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.map.DownMapImageFragment;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.ServerUrl;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * NoteEditorFragment
 * A fragment to let the user edit a note.
 */

public class NoteEditorFragment extends Fragment implements actionMenuNotesListenerInterface,TextWatcher,LocationListener {
    private static final String TAG = "NoteEditor";
 
    private static String str;

    /**
     * Compared against the "mode" argument in onActivityCreated; any other value stops setup
     * there.
     */
    private static final String MODE_EDIT = "edit";
    private static final String MODE_INSERT = "insert";
    // State
    private static final int STATE_EDIT = 0;
    /**
     * setUpdate treats the insert state differently: an empty note is deleted, and the first
     * changed text is written with coordinates before the state becomes STATE_EDIT.
     */
    private static final int STATE_INSERT = 1;

    private static final String ORIGINAL_CONTENT = "origContent";

    private EditText mText;
    /**
     * Note text as last loaded by getMemo; setUpdate writes only when the editor text differs from
     * this baseline.
     */
    private String mMemoBeforeStr;
    private int mState;
    private String mMode;
    /**
     * Database id of the note on screen; paging replaces it, and every read, write and delete in
     * this class uses it.
     */
    private int mId;
    private WebView mWebView;
    /**
     * Row last read by getMemo; its created time, title and coordinates feed the header and the
     * map screen.
     */
    private YubiDbOpenHelper.db_notes mNote;
    /**
     * True when the page arrows may be shown; the keyboard listener clears it while the soft
     * keyboard is up.
     */
    private boolean mPageSwitchingImageFlg = true;
    /**
     * Lets actionMenuNotesTwitter know whether the keyboard must be hidden before the panel slides
     * in.
     */
    private boolean mSoftKeyboardDispFlg = false;
    /**
     * Whether the posting panel is open; actionMenuNotesTwitter sets it and closeAdvancedMenu
     * clears it.
     */
    private boolean myPostingLayoutVisible = false;
    /**
     * Becomes true on the first keyboard show, so the panel is closed automatically only that
     * once.
     */
    private boolean myFirstPostingLayoutVisible = false;

    private DetectableSoftKeyLayout mDetectableSoftKeyLayout;
    
    /**
     * Page scripts reach WebAppInterface under this name, e.g. Android.showToast(...).
     */
    protected static final String mJavascriptInterfaceName = "Android";

    // LinedEditTextの罫線用
    private static Paint mPaint;

    
    //位置情報系
	private static final String RELOAD_BROWSER = "native://reloadWebView";
	
	/**
	 * Both native prefixes are caught in shouldOverrideUrlLoading; for this one the browser target
	 * travels Base64-encoded in the "url" query parameter.
	 */
	private static final String SCHEMA_BROWSER = "native://callBrowser";
	private static final float GPS_ACCURACY = 200;
	private LocationManager mLocationManager;
	/**
	 * Latest fix from any location source; 0 means none, and insertNote then stores an empty
	 * string for it.
	 */
	private double mLat = 0;
	private double mLong = 0;
	/**
	 * Coordinates as strings for the map screen. getMemo loads them from the note row, and live
	 * fixes replace them only in the insert state, so an edited note keeps its stored place.
	 */
	private String mRealLat = "";
	private String mRealLong = "";

	private GpsListener mGpsListener;
	/**
	 * When true, setUpdate keeps an empty note in the insert state instead of deleting it, and
	 * clears the flag; the share, map and back-page handlers set it.
	 */
	private boolean advanced_menu_flg = false;
	/**
	 * Guards removal of mGpsListener: its updates are removed only when this is true and the GPS
	 * provider is enabled.
	 */
	private boolean gps_on_flg = false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {

    	//ActionBarのサイズを設定
		if(getActivity().getActionBar().isShowing()){
			// The height is saved under "action_bar_height"; 0 is stored instead when the action
			// bar is hidden.
			int action_bar_height = getActivity().getActionBar().getHeight();
	    	AppPreferences.putInt(inflater.getContext(), "action_bar_height", action_bar_height);
		}else{
			AppPreferences.putInt(inflater.getContext(), "action_bar_height", 0);
		}
		
        return inflater.inflate(R.layout.note_editor, container, false);
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	
        super.onActivityCreated(savedInstanceState);
        //Locationの設定
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        
        //メニューの設定
		String[] item_list = {"menu_notes_return","menu_notes_delete","menu_notes_twitter"};
		((MainActivity)getActivity()).setActionbarMenuItems(item_list);

		// getArguments() must carry "mode" and "id"; an unknown mode logs and returns before any
		// view or listener below is set up.
		mMode = getArguments().getString("mode");
        mId = getArguments().getInt("id");
        
        if(MODE_EDIT.equals(mMode)){
        	mState = STATE_EDIT;
        }else if(MODE_INSERT.equals(mMode)){
        	mState = STATE_INSERT;
        }else{
            Log.e(TAG, "Unknown action, exiting");
            return;
        }
        
        //ソフトウエアキーボードの表示を検出するレイアウト
        mDetectableSoftKeyLayout = (DetectableSoftKeyLayout)getActivity().findViewById(R.id.detectable_layout);
        mDetectableSoftKeyLayout.setListener(listner);
        
        mText = (EditText) getActivity().findViewById(R.id.note);
       	mText.setBackgroundColor(Color.WHITE);
        // Registers this fragment as TextWatcher; its callbacks only log the text length.
        mText.addTextChangedListener(this);
        
        // Tapping the note text closes the posting panel if it is open, so the panel and typing
        // don't overlap.
        mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(myPostingLayoutVisible){
            		//投稿レイアウトが表示されている場合は投稿レイアウトをクローズ
            		closeAdvancedMenu();
            	}
            }
        });

       //ページ制御処理
       setPageSwitchingImage();
       
   	   ImageView back_page_image = (ImageView) getActivity().findViewById(R.id.back_page_image);
   	   ImageView next_page_image = (ImageView) getActivity().findViewById(R.id.next_page_image);
       
       ImageButton twitterButton = (ImageButton) getView().findViewById(R.id.imgbtn_twitter_notes);
       ImageButton facebookButton = (ImageButton) getView().findViewById(R.id.imgbtn_facebook_notes);
       ImageButton photomapButton = (ImageButton) getView().findViewById(R.id.imgbtn_photo_map_notes);
       Button cancelButton = (Button) getView().findViewById(R.id.btn_cancel_notes);

       //次のページへ
       next_page_image.setOnClickListener(new View.OnClickListener() {
    	   @Override
           public void onClick(View v) {

    		   //次のページを取得
    		   int memo_id = getNextPage();
    		   
    		   // getNextPage returns 0 when no later note exists, so the click then does nothing.
    		   if (memo_id != 0){
    			   //現在表示されているデータを更新する
    			   setUpdate();
    			   
    			   // The text was saved under the old mId just above; the new id always belongs to
    			   // an existing note, so the state becomes STATE_EDIT before getMemo reloads the
    			   // editor and baseline.
    			   mState = STATE_EDIT;
    			   mId = memo_id;
    			   getMemo();
    			   
    			   //ページング表示
    			   setPageSwitchingImage();
    		   }
    		   
           }});
       
       //前のぺージ
       back_page_image.setOnClickListener(new View.OnClickListener() {
    	   @Override
           public void onClick(View v) {

    		   //前のページを取得
    		   int memo_id = getBackPage();
    		   
    		   if (memo_id != 0){
    			   //現在表示されているデータを更新する
    			   setUpdate();
    			   // Set after the save above, so it only affects a later setUpdate call, unlike
    			   // the next-page handler, which never sets it.
    			   advanced_menu_flg = true;
    			   
    			   //データをセットする
    			   mState = STATE_EDIT;
    			   mId = memo_id;
    			   getMemo();
    			   
    			   //ページング表示
    			   setPageSwitchingImage();
    		   }
    		   
        }});
       
       //twitter投稿用
       twitterButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   
        	   //GPS制動させる場合は
       		   LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
       		   // Stops mGpsListener updates before leaving for another app, only while they are
       		   // marked active.
       		   if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && gps_on_flg){
       		   	   lm.removeUpdates(mGpsListener);
       		   	   gps_on_flg = false;
       		   }
           		
        	   // Set before setUpdate so that an empty new note survives while the user shares it.
        	   advanced_menu_flg = true;
        	   
        	   //データの更新
        	   setUpdate();
        	   
        	   Intent intent = new Intent();
        	   intent.setAction(Intent.ACTION_SEND);
        	   
              //twitterに投稿
              String hashtag = " #" + getResources().getString(R.string.twitter_hashtag);
              String message = mText.getText().toString();
 	          message = message + hashtag;
 	      	  intent.setType("text/plain");
 	      	  intent.putExtra(Intent.EXTRA_TEXT, message);
 	      	  // Limiting the intent to one package makes startActivity throw
 	      	  // ActivityNotFoundException when that app is absent. The catch then opens the store
 	      	  // page for the same package, and if that also fails, nothing happens.
 	      	  intent.setPackage("com.twitter.android");
               try {
                  getActivity().startActivity(intent);
               } catch (ActivityNotFoundException ex) {
           		try {
           			//Twitterアプリが無い場合はストアのページを表示する
           			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android")));
        			} catch (ActivityNotFoundException e) {
           			}
               }
        	   // The panel closes whether or not any activity could be started.
        	   closeAdvancedMenu();
           }
       });
       
       //facebook投稿用
       facebookButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   
          	 //GPS制動させる場合は
          	 LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
          	 if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && gps_on_flg){
          		   lm.removeUpdates(mGpsListener);
          		   gps_on_flg = false;
          	 }
           		
        	 advanced_menu_flg = true;
        	   
        	 //データの更新
        	 setUpdate();
        	 
             //facebookに投稿
             Intent intent = new Intent();
             intent.setAction(Intent.ACTION_SEND);
             intent.setType("text/plain");
             // The note is shared as it is, without the hashtag the other share handler appends.
             intent.putExtra(Intent.EXTRA_TEXT, mText.getText().toString());
     	     intent.setPackage("com.facebook.katana");
     	     
             try {
                 getActivity().startActivity(intent);
            } catch (ActivityNotFoundException ex) {
        		try {
        			//Facebookアプリが無い場合はストアのページを表示する
        			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
        			} catch (ActivityNotFoundException e) {
        			}
            }
             
             closeAdvancedMenu();
        	   
           }
       });
       
       photomapButton.setOnClickListener(new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           // Offline shows a dialog and leaves the panel open; only the online branch ends with
           // closeAdvancedMenu.
           if(!AppUtility.isNetWork(getActivity())){
         		AppUtility.showDialogOffline(getActivity());
            }else {

           		// Both coordinates null gives an error dialog, and both non-empty opens the map.
           		// Any other mix, such as the empty strings held when no fix or stored place
           		// exists, gives the same error.
           		if(mRealLat == null && mRealLong == null ){
           			showGPSErrorDialog();
           		}else if(mRealLat.equals("")==false && mRealLong.equals("") == false){
                   //インスタンスの取得(ノート表示)
                   final EditText note_text_view = (EditText) getActivity().findViewById(R.id.note);
            	   // Read before setUpdate, so the map screen gets exactly the text on screen; it
            	   // travels in the bundle with the coordinates and memo_flg 1.
            	   String now_note_text = note_text_view.getText().toString();
            	   
        		    advanced_menu_flg = true;
                    setUpdate();
           	     
           	     myPostingLayoutVisible = false;
           	     
           	    //新しいfragmentを作成
           	 	Fragment fragment = new DownMapImageFragment();
           	 	Bundle bundle = new Bundle();
          	 	    
           	 	//Bundleにデータを詰める
           	 	bundle.putString("latitude", mRealLat);
          	 	bundle.putString("longitude", mRealLong);
          	 	bundle.putString("note", now_note_text);
                bundle.putInt("memo_flg", 1);
          	 	    
           	 	// Fragmentに対して値をセットする
           	 	fragment.setArguments(bundle);
           	 							  
           	 	//Fragmentの呼び出しと管理を行うクラスを取得
           	    FragmentManager fragmentManager = getFragmentManager();
          	 	    
          	    //Fragmentのトランザクション処理のためのクラスを取得
          	    FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();
          	 	    
          	   //transaction.replace(R.id.contents, fragment);を呼び出すことで、R.id.contentsのViewに対し遷移先のFragmentをaddしたり、backstackの最上位にあるFragmentを破棄する処理（replaceはremoveとaddを同時に行うメソッド）が行われる。
           	   fragmentTransaction.replace(R.id.content_frame, fragment);
          	 	    
          	   //addToBackStackを呼び出すことで戻るボタンが押された際にこのFragmentを見せるよう、Fragmentを管理するbackstackに遷移前の画面を積み上げていく（前の画面がbackstack上に残っている状態になる）。
          	   fragmentTransaction.addToBackStack(null);
          	 	
          	   //Fragmentのコミット処理
          	   fragmentTransaction.commit();
            	   
           		}else{
           			showGPSErrorDialog();
           		}

        	   closeAdvancedMenu();
           }
       }}
       );
       
       //キャンセルボタンが押された場合
       cancelButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   closeAdvancedMenu();
           }
       });
       
       //Webviewの設定を行う
       setWebView(savedInstanceState);
       
    }
    
    /**
     * Display height in pixels; closeAdvancedMenu uses it as the y position that moves the panel
     * below the visible screen.
     */
    public int getDispHeight(){
    	Activity activity = getActivity();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);  
        Display disp = wm.getDefaultDisplay();  
	    return disp.getHeight();
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        // Reloads from the database on every resume, which also resets mMemoBeforeStr and the
        // coordinates from the row.
        getMemo();
        
		//メニューの設定
		String[] item_list = {"menu_notes_return","menu_notes_delete","menu_notes_twitter"};
		((MainActivity)getActivity()).setActionbarMenuItems(item_list);

		
		//GPSの処理
		chkGpsService();
		
		if (mLocationManager != null) {
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// A minimum time and distance of 0 ask for every update; this fragment's
				// onLocationChanged receives them until onPause removes them.
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				Log.v("debug", "LocationManager.GPS_PROVIDER");
			} else {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
				Log.v("debug", "LocationManager.NETWORK_PROVIDER");
			}
		}
		
		
		// Seeds mLat/mLong from a last known fix, because the updates requested above may take
		// time to arrive.
		getLocation();
        
    }
    
    /**
     * Reads note mId through a short-lived YubiDbManager, then fills the editor, the header, the
     * activity title and the stored coordinates.
     */
    public void getMemo(){

        YubiDbManager yubiDb = null;
        
        //DBからデータを取得
        mMemoBeforeStr = "";
        try
        {
            yubiDb = new YubiDbManager(getActivity());
            mNote = yubiDb.getNotesById(mId);
        }
        finally
        {
            yubiDb.close();
        }
		
		Log.d("TAG", mText.toString());
		
		// A null note body gives an empty editor and an empty baseline, so setUpdate compares
		// against "" and never null.
		if (mNote.note != null){
        	mText.setTextKeepState(mNote.note);
        	mMemoBeforeStr = mNote.note;
		}else{
	        	mText.setTextKeepState("");
	        	mMemoBeforeStr = "";
		}

		String month_en = AppUtility.getMonthEnName(mNote.created);
		
		TextView memo_title = (TextView) getActivity().findViewById(R.id.memo_title);
		
		// Builds the header from fixed character positions of created: 8–9, then the month name,
		// then 0–3, then 11–15; created must be at least 16 characters long or substring throws.
		memo_title.setText(mNote.created.substring(8, 10) + " " + month_en + " " + mNote.created.substring(0, 4) +  " " + mNote.created.substring(11, 16));
		((MainActivity)getActivity()).setTitle(mNote.title);
		
		//保存されている緯度経度
		mRealLat = mNote.latitude;
		mRealLong = mNote.longitude;
		
    }
    
    
    @Override
    public void onPause(){
        super.onPause();
        // onResume registers them again
        if (mLocationManager != null) {
            // Unregisters only this fragment; mGpsListener is handled separately in onDestroy and
            // the share handlers.
            mLocationManager.removeUpdates(this);
        }
    }
    
    @Override
    public void onDestroy(){
    	
        super.onDestroy();
        if (mText != null) {
        	// Saves any pending text; mText is null only when onActivityCreated stopped early on
        	// an unknown mode.
        	setUpdate();
        }
        //一覧は保存より先に表示されるので、保存したメモで読み込み直す
        Fragment shown = getActivity().getFragmentManager().findFragmentById(R.id.content_frame);
        if (shown instanceof NotesListFragment) {
        	((NotesListFragment) shown).setNotesList();
        }
        //GPS制動させる場合は
        LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)&& gps_on_flg){
        	lm.removeUpdates(mGpsListener);
        	gps_on_flg = false;
        }
        
    }
    
    /**
     * Writes title, text, coordinates and modified time into the existing row mId through
     * setUpdateNoteById; the body parameter is not read. A coordinate of exactly 0 is stored as an
     * empty string.
     */
    private final void insertNote(String text, String body,double lat, double lng) {

        Map<String, String> values = new HashMap<String, String>();
        int length = text.length();
        String latStr = "",lngStr = "";
        if(lat != 0){
        	latStr = String.valueOf(lat);
        }
        if(lng != 0){
        	lngStr = String.valueOf(lng);
        }
        
        // The title is at most 30 characters, cut back to the last space when the text is longer.
        // "Buy milk and eggs at the store tomorrow" (39 chars) gives "Buy milk and eggs at the
        // store", whose last space is at index 24, so the title is "Buy milk and eggs at the".
        String s = text.substring(0, Math.min(30, length));
        if (length > 30) {
            int lastSpace = s.lastIndexOf(' ');
            if (lastSpace > 0) {
                s = s.substring(0, lastSpace);
            }
        }
        
        values.put("title", s);
        values.put("note", text);
        values.put("lat", latStr);
        values.put("long", lngStr);
        values.put("modified", AppUtility.getStringSystemTime());

        YubiDbManager yubiDb = null;
        try
        {
            yubiDb = new YubiDbManager(getActivity());
            yubiDb.setUpdateNoteById(values, mId);
        }
        finally
        {
            yubiDb.close();
        }
        
    }
    
    /**
     * Uses the same title rule as insertNote but leaves the coordinate columns untouched, so
     * editing never moves a note's stored place.
     */
    private final void updateNote(String text, String body) {
        Map<String, String> values = new HashMap<String, String>();
        int length = text.length();
        String s = text.substring(0, Math.min(30, length));
        if (length > 30) {
            int lastSpace = s.lastIndexOf(' ');
            if (lastSpace > 0) {
                s = s.substring(0, lastSpace);
            }
        }
        
        values.put("title", s);
        values.put("note", text);
        values.put("modified", AppUtility.getStringSystemTime());
        
        YubiDbManager yubiDb = null;
        try
        {
            yubiDb = new YubiDbManager(getActivity());
            yubiDb.setUpdateNoteById(values, mId);
        }
        finally
        {
            yubiDb.close();
        }

    }
    
    private final void deleteNote(){

        YubiDbManager yubiDb = null;

        try
        {
            yubiDb = new YubiDbManager(getActivity());
            yubiDb.setDeleteNoteById(mId);
        }
        finally
        {
            yubiDb.close();
        }
        // Clearing the editor means any later setUpdate sees empty text.
        mText.setText("");
    }
    
	@Override
	public void actionMenuNotesEdit() {

	}
	
	@Override
	public void actionMenuNotesDelete() {
		
      	 // The confirmation dialog can't be dismissed by back or by an outside touch. Only the
      	 // positive button deletes the note and then pops the back stack.
      	 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	     // AlertDialogのタイトルを設定します
      	 alertDialogBuilder.setTitle(R.string.alert_dialog_title_notes_delete);
         // AlertDialogのメッセージを設定します
      	 alertDialogBuilder.setMessage(R.string.alert_dialog_message_notes_delete);
         // AlertDialogの肯定ボタンに表示される文字列および押下時のリスナーを設定します
      	 alertDialogBuilder.setPositiveButton(R.string.alert_dialog_button2_notes_delete, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
            	 //データを消す
          	   	deleteNote();

          	   	FragmentManager fm = getFragmentManager();
				fm.popBackStack();
             }
         });

      	 // The neutral button just closes the dialog and keeps the note.
      	 alertDialogBuilder.setNeutralButton(R.string.alert_dialog_button1_notes_delete,new DialogInterface.OnClickListener() {
      		 @Override
      		 public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

      	 alertDialogBuilder.setCancelable(false);
      	 AlertDialog alertDialog = alertDialogBuilder.create();
      	 alertDialog.show();

	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		Log.v("info","count:" + String.valueOf(s.length()));
		
	}

    /**
     * Decides from text length and mState whether to delete, update or first-write the note. For
     * empty text in the insert state, the row is deleted unless advanced_menu_flg is set, in which
     * case only the flag is cleared; in the edit state, an empty note is written. Non-empty text
     * is written only when it differs from mMemoBeforeStr: via updateNote in the edit state, or
     * via insertNote with mLat/mLong in the insert state, which then becomes the edit state.
     */
    public void setUpdate(){
    	
        String text = mText.getText().toString();
        int length = text.length();

        if (length == 0) {
            if (mState == STATE_INSERT) {
            	//ポップアップメニューから処理されている場合
            	if(advanced_menu_flg == false){
            		//入力がない場合は削除する
            		deleteNote();
            	}else{
            		advanced_menu_flg = false;
            	}

            }else{
            	updateNote(text, text);
            }
        }else {

            if (mState == STATE_EDIT) {
            	if( mMemoBeforeStr.equals( text )== false){
            		updateNote(text, text);
            	}
            }else if(mState == STATE_INSERT){
            	if( mMemoBeforeStr.equals( text )== false){
            		insertNote(text, text,mLat,mLong);
            		// After this, later saves no longer send coordinates and an emptied note is no
            		// longer deleted.
            		mState = STATE_EDIT;
            	}
            }
        	
        }
        
    }
    
    //OnSoftKeyShownListenerの実装
    DetectableSoftKeyLayout.OnSoftKeyShownListener listner = new DetectableSoftKeyLayout.OnSoftKeyShownListener()
    {
        // Called by DetectableSoftKeyLayout whenever the keyboard appears or disappears; the
        // arrows are refreshed each time.
        @Override
        public void onSoftKeyShown(boolean isShown)
        {
            if(isShown){
            	// While the keyboard is up, both arrows are hidden; setPageSwitchingImage below
            	// applies the flag.
            	mPageSwitchingImageFlg = false;
            	mSoftKeyboardDispFlg = true;
            	
                if(!myFirstPostingLayoutVisible){
                	//一回目のキーボードの表示されたらイベント

                	//初回表示はtrue
                	myFirstPostingLayoutVisible = true;
                	if(myPostingLayoutVisible){
                		closeAdvancedMenu();
                	}
                }
            }else{
            	mPageSwitchingImageFlg = true;
            	mSoftKeyboardDispFlg = false;
            }
            setPageSwitchingImage() ;
        }
    };
    
    //ページング表示
    public void setPageSwitchingImage(){
    	
   	   ImageView back_page_image = (ImageView) getActivity().findViewById(R.id.back_page_image);
   	   ImageView next_page_image = (ImageView) getActivity().findViewById(R.id.next_page_image);
    	
    	// The flag sets the base visibility of both arrows.
    	if(mPageSwitchingImageFlg){
      	   back_page_image.setVisibility(View.VISIBLE);
      	   next_page_image.setVisibility(View.VISIBLE);
    	
    	 }else{
    		 back_page_image.setVisibility(View.INVISIBLE);
    		 next_page_image.setVisibility(View.INVISIBLE);
    	 }
    	
      	   // Either arrow is then hidden where no neighbour exists, because both lookups return 0
      	   // in that case; each call reads the full list from the database twice.
      	   if(getNextPage() < 1){
      		 next_page_image.setVisibility(View.INVISIBLE);
      		}
      	   if(getBackPage() < 1){
         		 
         		back_page_image.setVisibility(View.INVISIBLE);
         	 }
    	
    	
    }
    
    //次のページを取得する
    public int getNextPage(){
    	
  	     // Returns the id after mId in getAllNotesForList order, or 0 when none exists; if mId is
  	     // missing, position stays 0 and the second entry's id is returned. With ids [5, 8, 3] and
  	     // mId 8, the index goes 1 then 2, returning 3. With mId 3, the index becomes 3, equal to
  	     // the size, so 0 is returned.
  	     int position = 0;
  	     int memo_id = 0;
  	     
		YubiDbManager yubiDb = null;
		List<YubiDbOpenHelper.db_notes_list> notesList;
        try
        {
            yubiDb = new YubiDbManager(getActivity());
            notesList = yubiDb.getAllNotesForList();
        }
        finally
        {
            yubiDb.close();
        }
		
		// If an id appears twice, the last match wins.
		for (int i = 0; i < notesList.size(); i++) {
			
			if(mId == notesList.get(i).id){
				position = i;
			}
		}
		
         position = position + 1;
  	     
  	     // An empty list turns the index 1 into -1, so 0 is returned.
  	     if(notesList.size() == 0){
   			 position = -1;
   		 }
  	     if(position == notesList.size()){
   			 position = -1;
   		}
  	   
  	     if(position != -1){
  	    	 memo_id = notesList.get(position).id;
  	     }

    	return memo_id;
    	
    }
    
    //前のページを取得
    public int getBackPage(){
	   
	     // Mirror of getNextPage: with ids [5, 8, 3] and mId 8 it returns 5. For the first entry,
	     // a missing mId or an empty list, the index drops below 0 and 0 is returned.
	     int position = 0;
	     int memo_id = 0;
	     
		YubiDbManager yubiDb = null;
		List<YubiDbOpenHelper.db_notes_list> notesList;
		try
		{
		    yubiDb = new YubiDbManager(getActivity());
		    notesList = yubiDb.getAllNotesForList();
		}
		finally
		{
		    yubiDb.close();
		}
		
		for (int i = 0; i < notesList.size(); i++) {
			
			if(mId == notesList.get(i).id){
				position = i;
			}
		}
		
	     position = position - 1;
	     
	     if(position < 0){
			 position = -1;
		}
	   
	     if(position != -1){
	    	 memo_id = notesList.get(position).id;
	     }

	   return memo_id;
    	
    }
    
	@Override
	public void actionMenuNotesReturn() {

		// The panel's window token is used to hide the keyboard before popping back to the
		// previous screen.
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.llaout_posting_notes);
		
		//ソフトウェアキーボードを非表示にする
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ll.getWindowToken(), 0);
		
		//前の画面に戻る
		FragmentManager fm = getFragmentManager();
		fm.popBackStack();
		
	}

	@Override
	public void actionMenuNotesTwitter() {
		
		// Only opens the panel; when it is already open this does nothing, and closing always goes
		// through closeAdvancedMenu.
		boolean flg = !myPostingLayoutVisible;
	    if(flg){
			LinearLayout ll = (LinearLayout) getView().findViewById(R.id.llaout_posting_notes);
			
			if(mSoftKeyboardDispFlg){
			
				//ソフトウェアキーボードを非表示にする
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ll.getWindowToken(), 0);
			}
		       
			ll.setVisibility(View.VISIBLE);
			ll.bringToFront();
		    // The panel starts shifted down by its own height and is animated over 300 ms to a
		    // fixed y coordinate; the gray image is shown behind it.
		    ll.setTranslationY(ll.getHeight());
		    ll.animate()
		        	.y(465)
		        	.setDuration(300);
		    myPostingLayoutVisible = true;
		    
			ImageView im = (ImageView) getView().findViewById(R.id.imv_notes_gray);
		    im.setVisibility(View.VISIBLE);
		
		}
			
	}
	
	//ＧＰＳが有効かをチェックする
    private void chkGpsService() {
		
    	// Runs on every resume; when GPS is off, the user sees an alert and location falls back to
    	// the network provider.
    	if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			
    		showGPSAlertDialog();
		}
	}
    
    public void showGPSErrorDialog(){
		
		// The OK button only closes this dialog, leaving the screen as it was.
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.app_name)
        .setMessage(R.string.dialog_gps_read_err_msg)
        .setPositiveButton(R.string.dialog_gps_read_err_ok, new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
                // OKが押されたら何もせずDialogを閉じる
                dialog.cancel();
            }
       	})
       	.show();
    }
    
    public void closeAdvancedMenu(){
    	
    	LinearLayout ll = (LinearLayout) getView().findViewById(R.id.llaout_posting_notes);
			
		// Animates the panel's top to the display height, pushing it below the screen; it stays
		// VISIBLE and is only moved.
		int h = getDispHeight();
		ll.animate().y(h)
		.setDuration(300);
    	myPostingLayoutVisible = false;

        ImageView im = (ImageView) getView().findViewById(R.id.imv_notes_gray);
        im.setVisibility(View.INVISIBLE);
    	
    }
    
    /**
     * 緯度・経度を取得する
     */
    private void getLocation() {
        // Prefers the GPS last known fix and falls back to the network one; when neither exists,
        // the fields keep their previous values.
        Location location = getLocationByGPS();
        if ( location == null ) {
            location = getLocationByNetwork();
        }

        if ( location != null ) {
        	Log.d("debug", "Lat = " + location.getLatitude());
        	Log.d("debug", "Lng = " + location.getLongitude());
        	mLat = location.getLatitude();
        	mLong = location.getLongitude();
        	
        	// Only a new note takes the live fix as its map place; edited notes keep the row's
        	// values.
        	if(mState == STATE_INSERT){
        		mRealLat = String.valueOf(mLat);
        		mRealLong = String.valueOf(mLong);
        	}
        } else {
            Log.d("debug", "Location is Null");
        }
    }
    
    private Location getLocationByGPS() {
        // プロバイダの取得
        if ( mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
            // Registers this fragment for GPS updates again on each call, then returns the cached
            // fix, which may be null.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            // プロバイダ経由での位置情報の取得
            return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        return null;
    }

    private Location getLocationByNetwork() {
        // プロバイダの取得
        if ( mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) {
            // Same as the GPS version for the network provider.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            // プロバイダ経由での位置情報の取得
            return mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return null;
    }

    /* WebViewの設定処理 */
    private void setWebView(Bundle savedInstanceState) {
    	// Finds the WebView, installs the URL handler and settings, then exposes a WebAppInterface
    	// to page scripts under mJavascriptInterfaceName.
    	mWebView = (WebView) getActivity().findViewById(R.id.webViewNote);
		
		// WebViewClient設定
		setWebViewClient();

		// WebView設定
		setWebViewSettings();
		
        // WebViewのスクロールバー設定
		mWebView.setVerticalScrollbarOverlay(true);
		
        // Android.***でJavaScriptからアクセスするための処理
        mWebView.addJavascriptInterface(new WebAppInterface(getActivity()),
        		mJavascriptInterfaceName);
	}
    
    /* WebViewClientの設定 */
	protected void setWebViewClient() {
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				
				// Returning true stops the WebView from loading the URL itself. Offline, every
				// navigation is redirected to the offline page. The two native prefixes are always
				// consumed here, and any other URL returns false and loads normally.
				boolean result = false;
				if(!AppUtility.isNetWork(getActivity())){
					mWebView.loadUrl(ServerUrl.getUrlOffline());
					result = true;
				
				}else if (url.startsWith(SCHEMA_BROWSER)) {
					// 通常ブラウザ呼び出し
					
		           if(!AppUtility.isNetWork(getActivity())){
		         		AppUtility.showDialogOffline(getActivity());
		           }else {
		        	   String urlBrowser = "";
		        	   
		        	   try {
		        		   // Parses the native URL's query and Base64-decodes each "url"
		        		   // parameter, so the last one wins. A missing or empty result, or any
		        		   // parse or decode failure, ends in showErrorDialog, which finishes the
		        		   // activity.
		        		   List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "UTF-8");
		        		   for (NameValuePair row : params) {
		        			   if ( row.getName().equals("url") ) {
		        				   urlBrowser = row.getValue();
		        				   
		        				   // Base64デコード
		        				   urlBrowser = new String(Base64.decode(urlBrowser, Base64.DEFAULT));
		        			   }
		        		   }
		        		   
		        		   if ( urlBrowser.equals("") ) {
		        			   throw new Exception();
		        		   }
		        		   
		        		   // ブラウザ表示
		        		   showBrowser(urlBrowser);
		        		   
		        	   } catch (Exception ex) {
		        		   // 例外エラー表示
		        		   showErrorDialog();
		        	   }
		           }

					result = true;
				}else if (url.startsWith(RELOAD_BROWSER)) {
					//ブラウザ再読み込み
					if(!AppUtility.isNetWork(getActivity())){
						// The reload prefix only loads the offline page when there is no network;
						// otherwise it is swallowed.
						mWebView.loadUrl(ServerUrl.getUrlOffline());
					}
					result = true;
				}
				return result;
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Clearing history after every page leaves the WebView with no earlier page to go
				// back to.
				mWebView.clearHistory();
				
			}
			
	    });
	}
	
	
	protected void setWebViewSettings() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// 位置情報を有効化
		mWebView.getSettings().setGeolocationEnabled(true);
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants geolocation to an origin only when ServerUrl.getUrlWith("") starts with
				// that origin followed by a slash. The false argument means the answer is not
				// retained, so the prompt comes back next time.
				callback.invoke(origin, ServerUrl.getUrlWith("").startsWith(origin + "/"), false);
			}
		});	
	}

	
	/**
	 * Loads the given URL when online and the offline page otherwise.
	 */
	private void loadWebUrl(String url) {
		if(AppUtility.isNetWork(getActivity())){
			mWebView.loadUrl(url);
		}else{
			mWebView.loadUrl(ServerUrl.getUrlOffline());
		}
	}
	
	/* ブラウザ呼び出し */
	public void showBrowser(String url) {
		// Only http and https URIs are opened, as a browsable VIEW intent; anything else returns
		// silently.
		Uri uri = Uri.parse(url);
		if (!isWebUri(uri)) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		startActivity(i);
	}
	
	/**
	 * Case-insensitive, so "HTTPS" passes; a URI without a scheme is rejected.
	 */
	private static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		return scheme != null
				&& (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}
	
	/* JavaScriptI/F */
	public class WebAppInterface {
		/**
		 * Context used for toasts; it is the activity passed in by setWebView.
		 */
		Context mContext;

	    /* Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /* JavaScriptから呼び出される */
	    public void showToast(String toast) {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }
	    
	    /* JavaScriptから呼び出される */
		public void showBrowser(String url) {
			
			// ブラウザ呼び出し
			Uri uri = Uri.parse(url);
			// Uses the same scheme rule as the fragment's showBrowser, so page scripts can only
			// open web URLs.
			if (!isWebUri(uri)) {
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(i);
		}
		
	    //JavaScriptから呼び出される
		public void getNavigator(String lat, String lon) {

            // The page script supplies coordinates as strings; text that isn't a number makes
            // Double.valueOf throw NumberFormatException. As with location updates,
            // mRealLat/mRealLong change only in the insert state.
            mLat = Double.valueOf(lat);
            mLong = Double.valueOf(lon);

        	if(mState == STATE_INSERT){
        		mRealLat = String.valueOf(mLat);
        		mRealLong = String.valueOf(mLong);
        	}
			
		}
	}
    
	
	/* エラーダイアログ表示 */
    public void showErrorDialog() {
    	// Unlike the GPS dialog, pressing OK here finishes the whole host activity.
    	new AlertDialog.Builder(getActivity())
		.setTitle(R.string.app_name)
        .setMessage(R.string.app_error_msg)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
                // OKが押されたらActivityを終了
                getActivity().finish();
            }
       	})
       	.show();
    }
	
    /**
     * The alert can't be cancelled by back or by an outside touch; its single button only closes
     * it.
     */
    private void showGPSAlertDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		// アラートダイアログのメッセージを設定します
		alertDialogBuilder.setMessage(R.string.gps_off)
		// アラートダイアログのキャンセルが可能かどうかを設定します
				.setCancelable(false);
				
		alertDialogBuilder.setNegativeButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ダイアログを閉じる
						dialog.cancel();
					}
				});

		// アラートダイアログを生成します
		AlertDialog alert = alertDialogBuilder.create();
		// アラートダイアログを表示します
		alert.show();
	}


	/**
	 * Receives the updates requested in onResume and the getLocationBy methods; a null location is
	 * ignored.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// 位置情報の更新
        if ( location != null ) {
        	Log.d("debug", "Lat = " + location.getLatitude());
        	Log.d("debug", "Lng = " + location.getLongitude());
        	mLat = location.getLatitude();
        	mLong = location.getLongitude();
        	
        	if(mState == STATE_INSERT){
        		mRealLat = String.valueOf(mLat);
        		mRealLong= String.valueOf(mLong);
        	}
        	
        }
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	/**
	 * Takes one fix into the same fields as the fragment's own listener, then unregisters itself
	 * when gps_on_flg is set and GPS is enabled. It expects a non-null location.
	 */
	public class GpsListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {

				Log.d("test", "Lat = " + location.getLatitude());
		        Log.d("test", "Lng = " + location.getLongitude());
	        	mLat = location.getLatitude();
	        	mLong = location.getLongitude();
	        	
	        	if(mState == STATE_INSERT){
	        		mRealLat = String.valueOf(mLat);
	        		mRealLong= String.valueOf(mLong);
	        	}
		        
		        //GPSを解除する
		    	LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
 
		        if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && gps_on_flg){
		        	lm.removeUpdates(mGpsListener);
		        	gps_on_flg = false;
		        }
		        
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			
		}
		@Override
		public void onProviderEnabled(String provider) {
			
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
	}
	

    /**
     * Each new instance replaces the static mPaint, which all instances share, with a stroke
     * paint.
     */
    public static class LinedEditText extends EditText {
        private Rect mRect;

        // we need this constructor for LayoutInflater
        public LinedEditText(Context context, AttributeSet attrs) {
            super(context, attrs);

            mRect = new Rect();
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(0x800000FF);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // Fills mRect with each line's bounds in turn, then leaves all drawing to EditText.
            int count = getLineCount();
            Rect r = mRect;

            for (int i = 0; i < count; i++) {
            	
                getLineBounds(i, r);
            }
            
            super.onDraw(canvas);
        }
    }
    
}
