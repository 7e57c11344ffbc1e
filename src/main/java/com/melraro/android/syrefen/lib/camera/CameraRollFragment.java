/*
 * Shows the device's external images as a grid of thumbnails and opens a tapped image in
 * PicturePreviewFragment. When the activity is created it sets the action bar items and title,
 * then starts a RollListTask. The task shows a spinner the user cannot dismiss, reads every image
 * ID from MediaStore on a background thread, and then binds those IDs to a RollBitmapAdapter on
 * the grid, back on the UI thread. Tapping a cell looks up that ID's file path and replaces the
 * content frame with the preview, adding the change to the back stack. The list myList is shared
 * by the task, the adapter and the click handler.
 */
package com.melraro.android.syrefen.lib.camera;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.actionMenuCameraRollListenerInterface;

import java.util.ArrayList;

public class CameraRollFragment extends Fragment implements actionMenuCameraRollListenerInterface{

    private String lognm = "ROLL:";
    /**
     * Image IDs in cursor order. doInBackground replaces this whole list, and the click listener
     * reads it by position, so grid cell N shows myList.get(N).
     */
    private ArrayList<Long> myList = new ArrayList<Long>();

    /**
     * Stays null until onPostExecute builds it; onDestroyView checks for that because the view can
     * be destroyed before loading finishes.
     */
    private RollBitmapAdapter myAdapter = null;

    private int mOutMaxWidth = 1080;
    private int mOutMaxHeight = 1920;

    /**
     * Kept in a field so closeDialog can dismiss it from either onPostExecute or onDestroyView; it
     * is null again once dismissed.
     */
    private ProgressDialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_camera_roll,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The only action bar item is cancel, which actionMenuCameraRollCancel handles.
        String item_list[] = new String[] { "menu_camera_roll_cancel" };
        ((MainActivity) getActivity()).setActionbarMenuItems(item_list);
        ((MainActivity) getActivity()).setTitle(R.string.camera_roll_title);

        //非同期
        new RollListTask(getActivity()).execute();
    }

    /**
     * 一覧処理
     */
    private ArrayList<Long> load() {
        // Runs on the background thread, called from doInBackground. It returns one ID per row of
        // the query, so three stored images give a list of three IDs and an empty store gives an
        // empty list.
        ArrayList<Long> mylist = new ArrayList<Long>();

        // 保存先のURI
        final Uri image_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // A null projection, selection and sort order ask for all columns of every image; with
        // managedQuery the activity manages the cursor.
        Cursor c = getActivity().managedQuery(image_uri, null, null,
                null, null);

        // Cursor のデータから filename, 画像ID を取得
        c.moveToFirst();

        // The loop is bounded by the row count, not by the result of moveToNext, so each pass
        // reads the current row and then advances.
        int numTotal = c.getCount();

        for (int i = 0; i < numTotal; i++)
        {
            c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            long image_id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));

            // ID追加
            mylist.add(image_id);
            c.moveToNext();
        }

        return mylist;
    }

    public void onAttach() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set again on every resume so the items and title come back when this fragment is shown
        // again, for example after popping back from the preview, which sets its own.
        String item_list[] = new String[] { "menu_camera_roll_cancel" };
        ((MainActivity) getActivity()).setActionbarMenuItems(item_list);
        ((MainActivity) getActivity()).setTitle(R.string.camera_roll_title);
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
        // Dismisses the spinner if the view goes away while loading is still running.
        closeDialog();
        // RollBitmapAdapter.clear does nothing, so emptying myList is what drops the loaded IDs.
        myList.clear();
        // 読み込み完了前に破棄された場合はアダプタ未生成
        if (myAdapter != null) {
            myAdapter.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void actionMenuCameraRollCancel() {
        FragmentManager fm = this.getFragmentManager();
        // Pops this screen off the back stack and returns to the screen that added it.
        fm.popBackStack();
    }

    public void showErrorPictureDialog(){
        // Single-button dialog; OK only cancels it.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.cameraroll_err_dialog_msg)
                .setPositiveButton(
                        "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                        .show();
    }

    /**
     * The spinner cannot be cancelled by the user. closeDialog in onPostExecute or onDestroyView
     * dismisses it.
     */
    private void showDialog()
    {
        // Built from getActivity(), so it has to run while the fragment is attached; onPreExecute
        // calls it on the UI thread.
        mDialog = new ProgressDialog(getActivity());
        mDialog.setTitle(getResources().getText(R.string.camera_roll_open_title));
        mDialog.setMessage(getResources().getText(R.string.camera_roll_open_msg));
        mDialog.setIndeterminate(true);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private void closeDialog()
    {
        // The null check lets this run twice safely, since onPostExecute and onDestroyView can
        // both call it.
        if(mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Runs in order: onPreExecute shows the spinner on the UI thread, doInBackground loads the
     * IDs, and onPostExecute binds the grid on the UI thread.
     */
    private class RollListTask extends AsyncTask<Void, Void, Void>
    {
        private Context mContext;

        public RollListTask(Context context)
        {
            mContext = context;
        }
        @Override protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            // Assigned on the worker thread; the UI thread reads it only from onPostExecute
            // onward.
            myList = load();
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {

            // Closed before the view check so the spinner goes away even when there is no grid
            // left to fill.
            closeDialog();
            // The fragment's view was destroyed while loading, so there is no grid to fill.
            if (getView() == null) {
                return;
            }

            // The adapter is given myList, so the cells follow the loaded ID order.
            myAdapter = new RollBitmapAdapter(getActivity() , R.layout.roll_list_item, myList);
            GridView gv = (GridView) getActivity().findViewById( R.id.gv_camera_roll );
            gv.setAdapter( myAdapter );
            gv.setOnItemClickListener(
                    new AdapterView.OnItemClickListener(){
                        @Override
                        public void onItemClick(AdapterView< ? > parent, View view, int position, long id){
                            //タップ位置からImageIdの取得
                            Long tapId = myList.get(position);
                            //ImageIdを渡して、画像表示
                            String pathImage = "";
                            // This query asks only for the DATA column, filtered to the tapped
                            // _ID, so a match gives one row whose column 0 is the file path.
                            final Uri image_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            final String [] columns = { MediaStore.Images.Media.DATA };

                            //_ID in(id)
                            Cursor cursor = getActivity().managedQuery(image_uri,
                                    columns,
                                    MediaStore.Images.Media._ID + " = ?",
                                    new String[]{String.valueOf(tapId)},
                                    null);

                            // Any count other than 1 leaves pathImage empty, and the tap then does
                            // nothing.
                            if(cursor.getCount() == 1)
                            {
                                cursor.moveToFirst();
                                pathImage = cursor.getString(0);
                            }
                            if (!pathImage.equals("")) {
                                // With inJustDecodeBounds set, decodeFile fills only outWidth and
                                // outHeight and allocates no pixels; the sizes are just logged.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(pathImage, options);
                                Log.v("info", "options.outWidth:" + options.outWidth);
                                Log.v("info","options.outHeight:" + options.outHeight);
                                boolean out_check_flg = false;
                                if(out_check_flg){
                                    showErrorPictureDialog();
                                }else{
                                    showPicturePreviewFragment(pathImage);
                                }
                            }
                        }
                    }
            );
        }
    }
    /**
     * Puts the path under key "path", which PicturePreviewFragment reads in onActivityCreated and
     * onResume. Because the change goes on the back stack, the preview's back button returns here.
     */
    private void showPicturePreviewFragment(String Path)
    {
        //明示的fragmentを生成
        Fragment fragment = new PicturePreviewFragment();
        //PicturePreviewFragmentにパラメータ渡す
        Bundle bundle = new Bundle();
        bundle.putString("path" , Path);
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
