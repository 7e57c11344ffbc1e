/*
 * Downloads a content zip from S3, unpacks it and registers the book in the local database, while
 * showing progress dialogs and keeping the screen on. downloadContent checks the network and free
 * space, stores the listener and object key, then calls downloadStart. downloadStart runs a
 * ContentsDownloader and posts each progress percent to the UI thread through UIProgress. A
 * non-null download result leads to startUnzip, whose ZipExpanderLoaderCallbacks build the page
 * table, write the database rows, store the S3 metadata in preferences and pass the book id to the
 * listener. mContext is set in onActivityCreated, so downloads can only start after that.
 */
package com.melraro.android.syrefen.lib.userInterface.initiraize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.database.ContentBook;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.file.ZipExpanderLoader;
import com.melraro.android.syrefen.lib.network.ContentDownloadListener;
import com.melraro.android.syrefen.lib.network.IProgressListner;
import com.melraro.android.syrefen.lib.network.s3.ContentsDownloader;
import com.melraro.android.syrefen.lib.network.s3.S3Constans;
import com.melraro.android.syrefen.lib.network.s3.S3Utils;
import com.melraro.android.syrefen.lib.settings.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class S3DownloadBookFragment extends Fragment {

    private ContentsDownloader mContentsDownloader;
    private ZipExpanderLoader mZipExpanderLoader;
    private Context mContext;
    private ContentDownloadListener mListener;
    private String mS3ObjectKey;
    private ProgressDialog mProgressDialog;
    /**
     * Set in startUnzip from the download result and read by putMetaData once unzipping has
     * finished; null makes putMetaData mark contents as not downloaded.
     */
    private ObjectMetadata mMetaData = null;

    /**
     * Download progress dialog, non-null only while it is showing; UIProgress relies on this to
     * ignore late updates.
     */
    private Dialog mDownloadProgressDialog;
    /**
     * Only the "Title" key is used: it is written and read back while building the progress
     * dialog.
     */
    private HashMap<String, String> mDownloadContentInfo = new HashMap<String, String>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 表示は独自のレイアウトを使用する
        return inflater.inflate(R.layout.fragment_none, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every method that shows a dialog or changes window flags uses mContext, so none of them
        // can run before this point.
        mContext = getActivity();
    }

    /**
     * Only the keep-screen-on flag is cleared here; the running loaders keep going until
     * onDestroyView cancels them.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroyView() {
        // A download or unzip still running is cancelled, so its result reaches no listener.
        if (mZipExpanderLoader != null) {
            mZipExpanderLoader.cancelLoad();
        }
        if (mContentsDownloader != null) {
            mContentsDownloader.cancelLoad();
        }
        mZipExpanderLoader = null;
        mContentsDownloader = null;
        super.onDestroyView();
    }

    /**
     * If either check fails, a dialog is shown and nothing else happens: the stored listener and
     * key stay as they were and no loader starts.
     */
    public void downloadContent(ContentDownloadListener listener, String s3ObjectKey) {
        // ネットワーク接続と空き容量を確認
        if (!AppUtility.isNetWork(mContext)) {
            AppUtility.showDialogOffline(mContext);
        } else if (!AppStorage.checkSpace(mContext)) {
            Dialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.store_check_title)
                    .setMessage(R.string.store_check_msg)
                    .setPositiveButton(R.string.dialog_ok, null)
                    .create();
            dialog.show();
        } else {
            // Stored before downloadStart because the completion callbacks, dialogs and database
            // code all read these fields rather than taking parameters.
            mListener = listener;
            mS3ObjectKey = s3ObjectKey;

            // 画面スリープ禁止
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            downloadStart();
        }

    }

    /*
     * コンテンツダウンロード開始
     */
    private void downloadStart() {
        Bundle args = new Bundle();
        args.putString(ContentsDownloader.S3_OBJECT_KEY, mS3ObjectKey);
        // The target keeps the leading slash of the last key segment, e.g. key "books/abc.zip"
        // gives lastIndexOf 5, substring "/abc.zip", so the file is the download directory plus
        // "/abc.zip".
        args.putString(ContentsDownloader.TARGET_FILE, AppStorage.getPathDownloadContent() + mS3ObjectKey.substring(mS3ObjectKey.lastIndexOf("/")));

        // Progress is reported through runOnUiThread, so the dialog views are only changed on the
        // UI thread.
        mContentsDownloader = new ContentsDownloader(mContext,
                new IProgressListner() {
                    public void onProgressUpdate(int percent) {
                        ((Activity) mContext).runOnUiThread(new UIProgress(percent));
                    }
                }, args);

        mContentsDownloader.forceLoad();
        // ダウンロード完了時のコールバック設定
        mContentsDownloader.registerListener(S3Constans.LOADER_ID_CONTENT, new Loader.OnLoadCompleteListener<ObjectMetadata>() {
            public void onLoadComplete(Loader<ObjectMetadata> loader, ObjectMetadata result) {
                closeDownloadProgressDialog();
                // A null metadata result counts as a failed download; otherwise the metadata is
                // passed on for later saving in preferences.
                if (result == null) {
                    errorReport();
                } else {
                    startUnzip(result);
                }
            }
        });

        // プログレス表示
        showDialogDownloadProgress();
    }

    /*
     * 解凍開始
     */
    private void startUnzip(ObjectMetadata metaData) {
        // Both dialogs are dismissed so nothing from the download phase remains when the unzip
        // spinner opens.
        closeDownloadProgressDialog();
        closeProgressDialog();

        Bundle args = new Bundle();
        args.putString(ZipExpanderLoader.BUNDLE_KEY_CONTENT_KEY, S3Utils.getContentKey(mS3ObjectKey));
        args.putString(ZipExpanderLoader.BUNDLE_KEY_ZIP, AppStorage.getPathDownloadContent() + "/" + S3Utils.getS3ObjectKeyFileName(mS3ObjectKey));
        // The archive is always unpacked into the "ja" content path, matching the "ja" language
        // used by createPageTable and setDb.
        args.putString(ZipExpanderLoader.BUNDLE_KEY_OUTPUT_PATH, AppStorage.getPathContent("ja", ""));

        mZipExpanderLoader = new ZipExpanderLoader(mContext, args);
        // 解凍完了時のコールバック設定
        mZipExpanderLoader.registerListener(S3Constans.LOADER_ID_UNZIP, new ZipExpanderLoaderCallbacks());
        mZipExpanderLoader.forceLoad();
        // プログレス表示
        showProgressDialog();

        // Saved only after the unzip loader has started; putMetaData reads it from the unzip
        // completion callback.
        mMetaData = metaData;
    }

    /*
     * ダウンロードエラー処理
     */
    private void errorReport() {
        // Both dialogs are closed because an error can arrive during either the download or the
        // unzip phase.
        closeDownloadProgressDialog();
        closeProgressDialog();
        // 画面スリープ禁止解除
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // エラーダイアログを表示
        if (mListener != null) {
            mListener.onErrorDownload();
        } else {
            Dialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.download_content_error_title)
                    .setMessage(R.string.download_content_error_msg)
                    .setPositiveButton(R.string.dialog_ok, null)
                    .create();
            dialog.show();
        }

    }

    /*
     * ダウンロード前(確認ダイアログ)
     */
    public void showDialogDownloadBefore() {
        // The book is looked up by the key derived from mS3ObjectKey, so this needs a key already
        // stored by downloadContent.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_download_content_before, null);
        
        YubiDbOpenHelper.db_content_book content_book = ContentBook.getContent(mContext, S3Utils.getContentKey(mS3ObjectKey));
        ImageView image = (ImageView) dialogView.findViewById(R.id.image);
        image.setImageBitmap(BitmapFactory.decodeFile(AppStorage.getPathImageCoverFile(content_book.lang,content_book.content_key)));

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(content_book.title);

        // file_size is read as bytes and divided down to whole megabytes, e.g. 5,500,000 gives
        // 5371 KB and then 5 MB; any size under 1,048,576 gives 0, which reports an error instead
        // of showing the dialog.
        long fileSize = Long.parseLong(content_book.file_size)/1024/1024;
        if (fileSize == 0){
           mListener.onErrorDownload();
        }
       else{
           TextView filesize = (TextView) dialogView.findViewById(R.id.progcount);
           filesize.setText(getResources().getString(R.string.download_content_capacity) + " : " + fileSize + "MB");

           AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
           alertDialogBuilder.setView(dialogView);
           alertDialogBuilder.setCancelable(false);
           // OK calls downloadStart directly, so the network and free-space checks in
           // downloadContent are not repeated here.
           alertDialogBuilder.setPositiveButton(R.string.dialog_ok,
                   new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int id) {
                           // OK button
                           downloadStart();
                       }
                   }).setNegativeButton(R.string.dialog_cancel,
                   new DialogInterface.OnClickListener() {
                       // Cancel only clears keep-screen-on; no loader has been started at this
                       // point.
                       @Override
                       public void onClick(DialogInterface dialog, int id) {
                           // Cancel button
                           getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                       }
                   });

           AlertDialog alertDialog = alertDialogBuilder.create();
           alertDialog.show();
       }
    }

    /*
     * ダウンロードプログレス表示
     */
    private void showDialogDownloadProgress() {
        // Any earlier progress dialog is dismissed first, so only one is ever referenced by
        // mDownloadProgressDialog.
        closeDownloadProgressDialog();

        LayoutInflater factory = LayoutInflater.from(mContext);
        View dialogView = factory.inflate(R.layout.dialog_download_content_progress, null);
        
        YubiDbOpenHelper.db_content_book content_book = ContentBook.getContent(mContext, S3Utils.getContentKey(mS3ObjectKey));
        mDownloadContentInfo.put("Title", content_book.title);
        ImageView image = (ImageView) dialogView.findViewById(R.id.image);
        image.setImageBitmap(BitmapFactory.decodeFile(AppStorage.getPathImageCoverFile(content_book.lang,content_book.content_key)));
        // The starting alpha 0x36 is 54, the same base that UIProgress uses, so the cover fades in
        // from the same level as progress rises.
        image.setAlpha(0x36);
        Animation anime_blink = AnimationUtils.loadAnimation(mContext, R.anim.download_blink);
        image.setAnimation(anime_blink);

        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText(mDownloadContentInfo.get("Title"));

        ProgressBar progbar = (ProgressBar) dialogView.findViewById(R.id.progressbar);
        progbar.setProgress(0);
        TextView tv = (TextView) dialogView.findViewById(R.id.progcount);
        tv.setText("0%");

        // Not cancelable, so the user cannot dismiss the dialog; only closeDownloadProgressDialog
        // removes it.
        mDownloadProgressDialog = new AlertDialog.Builder(mContext).setView(dialogView)
                .setCancelable(false)
                .create();
        mDownloadProgressDialog.show();
    }

    /*
     * ダウンロードプログレス表示終了
     */
    private void closeDownloadProgressDialog() {
        if (mDownloadProgressDialog != null) {
            mDownloadProgressDialog.dismiss();
            mDownloadProgressDialog = null;
        }
    }

    /*
     * S3メタデータ設定
     */
    private void putMetaData() {
        // Null metadata marks the contents as not downloaded; otherwise the S3 length and
        // last-modified time are saved before the downloaded flag is set.
        if (mMetaData == null) {
            AppPreferences.SetContentsDownloded(false);
        } else {
            AppPreferences.SetContentLength(mMetaData.getContentLength());
            AppPreferences.SetContentLastModified(mMetaData.getLastModified());
            AppPreferences.SetContentsDownloded(true);
        }
    }

    /*
     * ページテーブル作成
     */
    private void createPageTable() {
        YubiDbContentManager yubiDbContent = null;
        try {

            yubiDbContent = new YubiDbContentManager("ja",
                    S3Utils.getContentKey(mS3ObjectKey));
            // Pages are built only when the content has none, and only if at least one slide image
            // file exists; otherwise the table is left unchanged.
            if (!yubiDbContent.checkPage()) {

                ArrayList<String> slide_fles = ContentBook.getContentSlideImageFileList("ja",
                                                    S3Utils.getContentKey(mS3ObjectKey));
                if (slide_fles.size() > 0) {
                    yubiDbContent.createPage(slide_fles);
                }
            }
        } finally {
            // The manager is closed on every path, including when page creation throws.
            if (yubiDbContent != null) {
                yubiDbContent.close();
            }
        }
    }

    /*
     * 利用可能状態呼び出し
     */
    private void showContents(Integer contentBookId) {
        // On success the spinner is dismissed and the keep-screen-on flag cleared before the
        // listener is told the book id.
        closeProgressDialog();
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mListener != null) {
            mListener.onComplete(contentBookId);
        }
    }

    /*
     * プログレスダイアログ終了
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /*
     * プログレスダイアログ表示
     */
    private void showProgressDialog() {
        closeProgressDialog();
        mProgressDialog = new ProgressDialog(mContext);

        mProgressDialog.setTitle(getResources().getText(R.string.zip_thawing_title));
        mProgressDialog.setMessage(getResources().getText(R.string.zip_thawing_msg));
        // Unzipping shows an indeterminate spinner because the unzip loader reports no percentage.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /*
     * DBに登録
     */
    private Integer setDb() {
        // Inserts a new content_book row when the key is unknown, otherwise marks the existing row
        // downloaded, and returns the row id either way.
        Integer contentBookId;
        YubiDbManager yubiDb = null;
        try {
            yubiDb = new YubiDbManager(mContext);

            YubiDbOpenHelper.db_content_book content_book = yubiDb.getOneContentBook(S3Utils.getContentKey(mS3ObjectKey));
            String strSysDate = AppUtility.getStringSystemTime();

            // レコード有無チェック
            if (content_book == null) {
                // レコードなし（insert）
                HashMap<String, String> rowDb = new HashMap<String, String>();
                // A new row gets its language, key and grade from the object key; title, version
                // and size are left empty and the download flag is set.
                rowDb.put("lang", "ja");
                rowDb.put("content_key", S3Utils.getContentKey(mS3ObjectKey));
                rowDb.put("grade", Integer.toString(S3Utils.getGrade(mS3ObjectKey)));
                rowDb.put("title", ""); 
                rowDb.put("purchase_date", "");
                rowDb.put("version", "");
                rowDb.put("file_size", "");
                rowDb.put("max_grade", "2");
                rowDb.put("download_flg", "1");
                rowDb.put("update_flg", "0");
                rowDb.put("upgrade_flg", "0");
                rowDb.put("delete_flg", "0");
                rowDb.put("created", strSysDate);
                rowDb.put("modified", strSysDate);

                long id = yubiDb.setInsert("content_book", rowDb);
                // The long row id from the insert is narrowed to int for the bookshelf and XML
                // records.
                contentBookId = (int) id;

                // bookshelfテーブル(本棚)のインサート(ダウンロードコンテンツは全て本棚に入る)
                yubiDb.setBookshelf(contentBookId, 1);

                yubiDb.setInsertBookXml(contentBookId, mS3ObjectKey);

            } else {
                // contentBookテーブル(本の情報)の更新(ダウンロードのみ)
                HashMap<String, String> updateData = new HashMap<String, String>();
                // An existing book is only marked downloaded and not needing update; its other
                // columns stay as they are.
                updateData.put("download_flg", "1");
                updateData.put("update_flg", "0");
                updateData.put("modified", strSysDate);
                yubiDb.setUpdate("content_book",
                        updateData,
                        "id = ?",
                        new String[] {
                            String.valueOf(content_book.id)
                        });

                // bookshelfテーブル(本棚)のアップデート
                HashMap<String, String> updateData2 = new HashMap<String, String>();
                updateData2.put("modified", strSysDate);
                // Only the modified time of the matching bookshelf rows is touched, keeping the
                // book on the shelf it already has.
                yubiDb.setUpdate("bookshelf",
                        updateData2,
                        "content_book_id = ?",
                        new String[] {
                            String.valueOf(content_book.id)
                        });

                contentBookId = content_book.id;
            }
        } finally {
            // The database is closed whether the insert or the update path ran or threw.
            yubiDb.close();
        }
        return contentBookId;
    }


    /*
     * 解凍終了リスナー
     */
    private class ZipExpanderLoaderCallbacks implements Loader.OnLoadCompleteListener<Boolean> {
        /**
         * On success the steps run in a fixed order: page table, database registration, preference
         * metadata and then the listener call, so the listener is notified only after everything
         * has been written.
         */
        public void onLoadComplete(Loader<Boolean> loader, Boolean result) {
            try {
                // Closing the spinner first ensures it is gone on every path, including errors and
                // exceptions.
                closeProgressDialog();
                // A false result means the zip was not unpacked, so the book is not registered.
                if (!result) {
                    errorReport();
                    return;
                }
                // ページテーブル作成
                createPageTable();
                // DBに登録
                Integer contentBookId = setDb();
                // S3メタデータ設定
                putMetaData();
                // 利用可能状態呼び出し
                showContents(contentBookId);
            } catch (Exception ex) {
                // Exceptions from the page table or database work go straight to the listener
                // rather than through errorReport, so the keep-screen-on flag is not cleared here.
                mListener.onErrorDownload();

            }
        }
    }

    /**
     * Runs on the UI thread via runOnUiThread and updates the current download dialog. An update
     * that arrives after the dialog has closed changes nothing.
     */
    private class UIProgress implements Runnable {
        /**
         * Percent value captured when the progress callback fires.
         */
        int _progress;

        public UIProgress(
                int progress) {
            this._progress = progress;
        }

        public void run() {
            if (mDownloadProgressDialog == null) {
                return;
            }
            ProgressBar progbar = (ProgressBar) mDownloadProgressDialog.findViewById(R.id.progressbar);
            progbar.setProgress(_progress);

            TextView tv = (TextView) mDownloadProgressDialog.findViewById(R.id.progcount);
            tv.setText(_progress + "%");

            ImageView image = (ImageView) mDownloadProgressDialog.findViewById(R.id.image);
            // Alpha rises from 54 at 0% by 2 per percent, e.g. 154 at 50% and 254 at 100%, so the
            // cover becomes almost fully opaque as the download finishes.
            image.setAlpha(54 + _progress * 2);

            // At 100% the blink animation is stopped and the cover stays still until the dialog
            // closes.
            if (_progress == 100) {
                image.clearAnimation();
            }

        }
    }
}
