/*
 * Shows one image file, whose path arrives as the "path" argument, and lets the user share it or
 * see where it was taken on a map. onActivityCreated decodes the file into myBitmap and shows it.
 * It then reads the GPS EXIF tags into signed decimal strings and wires up the buttons. The action
 * bar item opens a posting panel that slides up, and closeAdvancedMenu slides it away after a
 * share, a map jump or cancel. The map button needs a network connection and both coordinates
 * before it opens DownMapImageFragment with them. Screens change by replacing content_frame and
 * adding to the back stack, and onDestroy recycles the bitmap.
 */
package com.melraro.android.syrefen.lib.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.actionMenuCameraPreviewListenerInterface;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.map.DownMapImageFragment;

import java.io.File;
import java.io.IOException;

public class PicturePreviewFragment extends Fragment implements actionMenuCameraPreviewListenerInterface{

    private String lognm = "PREVIEW:";

    /**
     * Absolute file path taken from the "path" argument; decoding, EXIF reading and the share URIs
     * all use it.
     */
    private String mPath;
    private ImageView myImageView;
    /**
     * The decoded image. It is recycled and set to null in onDestroy.
     */
    private Bitmap myBitmap = null;
    /**
     * True while the posting panel is open; it stops actionMenuCameraTwitter from running the
     * slide-in a second time.
     */
    private boolean myPostingLayoutVisible = false;

    //Location系処理
    private String mLatitude = "";
    /**
     * Both coordinates start as "" and stay that way when the file has no matching GPS tag; the
     * map button treats "" as missing.
     */
    private String mLongitude = "";
    /**
     * The raw EXIF GPS strings as read, before conversion.
     */
    private String mLatitudeStr = null;
    private String mLongitudeStr = null;
    private ExifInterface exifInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_picture_preview,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String item_list[] = new String[] { "menu_camera_twitter" };
        ((MainActivity) getActivity()).setActionbarMenuItems(item_list);
        ((MainActivity) getActivity()).setTitle(R.string.camera_picture_preview_title);

        // A "path" argument is required; every later step in this method uses it.
        mPath = getArguments().getString("path");

        myImageView = (ImageView) getView().findViewById(R.id.imgview_pic_preview1);
        // getBitmap returns null for a file that does not exist, and showPicture then leaves the
        // view unchanged.
        myBitmap = getBitmap(mPath);
        showPicture(myBitmap);
        //位置情報表示のために追加
        getExifInfo(mPath);

        ImageButton rollButton = (ImageButton) getView().findViewById(R.id.imgbtn_camera_roll);
        ImageButton backButton = (ImageButton) getView().findViewById(R.id.imgbtn_pic_pre_back);
        ImageButton twitterButton = (ImageButton) getView().findViewById(R.id.imgbtn_twitter);
        ImageButton facebookButton = (ImageButton) getView().findViewById(R.id.imgbtn_facebook);
        ImageButton photomapButton = (ImageButton) getView().findViewById(R.id.imgbtn_photo_map);


        Button cancelButton = (Button) getView().findViewById(R.id.btn_cancel_pic_preview);

        // Opens a new CameraRollFragment on top of this one rather than popping back.
        rollButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                showCameraRollFragment();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                //bitmapリリース
                myImageView.setImageBitmap(null);
                FragmentManager fm = getFragmentManager();
                fm.popBackStack();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                //写真共有（Twitter）
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The text is a space, "#" and the hashtag string resource, in that order.
                String hashtag = " #" + getResources().getString(R.string.twitter_hashtag);
                intent.putExtra(Intent.EXTRA_TEXT, hashtag );
                intent.setType("image/jpeg");
                Uri path = Uri.parse("file://" + mPath);
                intent.putExtra(Intent.EXTRA_STREAM, path);
                // Limiting the intent to one package makes startActivity throw
                // ActivityNotFoundException when that app is missing. The store listing is then
                // opened, and if that also fails nothing happens.
                intent.setPackage("com.twitter.android");//公式アプリパッケージ名
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    //公式アプリが無い場合googleplay起動
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android")));
                    } catch (ActivityNotFoundException e1) {
                    }
                }
                // The panel closes whether the share started, fell back to the store, or did
                // nothing.
                closeAdvancedMenu();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                //写真共有（Facebook）
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                Uri path = Uri.parse("file://" + mPath);
                intent.putExtra(Intent.EXTRA_STREAM, path);
                // Same flow as the button above, with a different package and no text extra.
                intent.setPackage("com.facebook.katana");//公式アプリパッケージ名
                try {
                    getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    //公式アプリが無い場合googleplay起動
                    try {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
                    } catch (ActivityNotFoundException e1) {
                    }
                }
                closeAdvancedMenu();
            }
        });

        photomapButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                //オンラインチェック
                if (!AppUtility.isNetWork(getActivity())) {
                    AppUtility.showDialogOffline(getActivity());
                }else{
                    //Google地図
                    if(mLatitude == null && mLongitude == null){
                        showGPSErrorDialog();
                    }else{
                        // A tag missing from the EXIF, or a failed EXIF read, leaves "" here, so
                        // the GPS error dialog is shown.
                        if(mLatitude.equals("") || mLongitude.equals("")){
                            showGPSErrorDialog();
                        } else {
                            // Cleared because this screen is about to be replaced while the panel
                            // is open.
                            myPostingLayoutVisible = false;

                            //Fragmentに遷移
                            //明示的fragment生成
                            Fragment fragment = new DownMapImageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("latitude" , mLatitude);
                            bundle.putString("longitude" , mLongitude);
                            bundle.putString("path" , mPath);
                            bundle.putInt("memo_flg" , 0);
                            fragment.setArguments(bundle);

                            // 置き換え
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager
                                    .beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, fragment);
                            //addToBackStack
                            fragmentTransaction.addToBackStack(null);

                            // コミット
                            fragmentTransaction.commit();
                        }
                    }
                    // Runs after either the map jump or a GPS error dialog.
                    closeAdvancedMenu();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                closeAdvancedMenu();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        mPath = getArguments().getString("path");
        myBitmap = getBitmap(mPath);

        // Set again on each resume, for example after popping back from a fragment this one
        // opened.
        String item_list[] = new String[] { "menu_camera_twitter" };
        ((MainActivity) getActivity()).setActionbarMenuItems(item_list);
        ((MainActivity) getActivity()).setTitle(R.string.camera_picture_preview_title);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null after recycle keeps a later check from recycling it twice.
        if(myBitmap != null)
        {
            myBitmap.recycle();
            myBitmap = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //画像を表示
    private void showPicture(Bitmap _bmp)
    {
        // A null bitmap, from a missing or undecodable file, leaves the current image in place.
        if(_bmp != null){
            myImageView.setImageBitmap(_bmp);
        }
    }

    private Bitmap getBitmap(String _mPath){
        Bitmap bmp = null;
        File imgfile = new File(_mPath);
        // Returns null without decoding when the file does not exist.
        if(imgfile.exists()) {
            bmp =
                    BitmapFactory.decodeFile(imgfile.getAbsolutePath());
        }
        return bmp;
    }

    /**
     * Compares the current configuration's orientation with portrait.
     */
    protected boolean isPortrait() {
        //デバイスが縦かどうか
        return getResources().getConfiguration().orientation
                ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    public void getExifInfo(String path){
        try {
            // If the constructor throws IOException the error is logged and the coordinates keep
            // their earlier values, "" at first.
            exifInterface = new ExifInterface(path);	//ExifInterfaceの生成
        } catch (IOException e) {
            Log.e("info", "Error");
            return;
        }
        getExifForGps(exifInterface);
    }

    private void getExifForGps(ExifInterface ei){
        //Exifからの緯度経度の取り出し
        mLatitudeStr = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
        mLongitudeStr = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
        if (mLatitudeStr != null) {
            //変換
            mLatitude = AppUtility.latlongdoubleFormat(mLatitudeStr);
            // EXIF keeps the size and the hemisphere in separate tags, so "S" turns a converted
            // 35.5 into "-35.5".
            if ("S".equals(ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))) {
                mLatitude = "-" + mLatitude;
            }
        }
        if (mLongitudeStr != null) {
            //変換
            mLongitude = AppUtility.latlongdoubleFormat(mLongitudeStr);
            // Likewise, "W" makes the longitude negative.
            if ("W".equals(ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))) {
                mLongitude = "-" + mLongitude;
            }
        }
    }

    private void showExif(ExifInterface ei) {
        // Builds one line per tag for fifteen tags and logs them all at once under "geo".
        String myAttribute = "";
        myAttribute += getExifString(ei,ExifInterface.TAG_DATETIME) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_FLASH) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_GPS_LATITUDE) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_GPS_LONGITUDE) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_IMAGE_LENGTH) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_IMAGE_WIDTH) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_MAKE) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_MODEL) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_ORIENTATION) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_WHITE_BALANCE) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_FOCAL_LENGTH) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_GPS_DATESTAMP) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_GPS_PROCESSING_METHOD) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_GPS_TIMESTAMP) + "\n";
        myAttribute += getExifString(ei,ExifInterface.TAG_GPS_ALTITUDE) + "\n";
        Log.d("geo" , myAttribute);
    }

    private String getExifString(ExifInterface ei , String tag) {
        // A missing tag comes back null and is written as "null", for example "Make: null".
        return tag + ": " + ei.getAttribute(tag);
    }

    public void showCameraRollFragment()
    {
        //明示的fragmentを生成
        Fragment fragment = new CameraRollFragment();

        // Same replace-and-back-stack flow as the map jump, with no arguments.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        //addToBackStack
        fragmentTransaction.addToBackStack(null);
        // コミット
        fragmentTransaction.commit();
    }

    @Override
    public void actionMenuCameraTwitter() {
        // flg is just the opposite of myPostingLayoutVisible.
        boolean flg = false;
        if(!myPostingLayoutVisible){
            flg = true;
        }

        if(flg){
            Log.d("TAG", lognm+"投稿画面呼び出しました。");
            LinearLayout ll = (LinearLayout) getView().findViewById(R.id.llaout_posting_camera);
            ll.setVisibility(View.VISIBLE);
            ll.bringToFront();
            // Shifts the panel down by its own height, then animates its absolute y to 465 over
            // 300 ms.
            ll.setTranslationY(ll.getHeight());
            ll.animate().y(465).setDuration(300);
            myPostingLayoutVisible = true;
            // The gray overlay is shown while the panel is open and hidden again in
            // closeAdvancedMenu.
            ImageView im = (ImageView) getView().findViewById(R.id.imv_preview_gray);
            im.setVisibility(View.VISIBLE);
        }
    }

    public int getDispHeight(){
        // The action bar height is only logged; the returned value is the full display height in
        // pixels.
        Log.d("TAG", lognm+"アクションバーの高さ："+getActivity().getActionBar().getHeight());
        WindowManager wm =
                (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        return disp.getHeight();//画面の高さ
    }

    public void showGPSErrorDialog(){
        // Single-button dialog shared by both GPS checks in the map button; the button only
        // cancels it.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.dialog_gps_read_err_msg)
                .setPositiveButton(
                        R.string.dialog_gps_read_err_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                        .show();
    }

    public void closeAdvancedMenu(){
        // Animates the panel's top to the display height so it slides off the bottom, to y 1920 on
        // a 1920 px display. It stays VISIBLE, just off-screen.
        LinearLayout ll = (LinearLayout) getView().findViewById(R.id.llaout_posting_camera);
        int h = getDispHeight();
        ll.animate().y(h).setDuration(300);
        myPostingLayoutVisible = false;
        ImageView im = (ImageView) getView().findViewById(R.id.imv_preview_gray);
        im.setVisibility(View.INVISIBLE);
    }
}
