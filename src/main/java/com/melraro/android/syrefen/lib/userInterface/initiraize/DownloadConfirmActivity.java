/*
 * Runs at startup and chooses between opening the main screen, offering a content download, or
 * showing an offline web page. onCreate may start PartyTrack tracking, reads the object key, hides
 * the action bar and sets up the WebView with its client, JavaScript bridge and cookie sync. Each
 * onStart either syncs through the fragment tagged "sync_fragment" or, when offline, opens
 * MainActivity if content was already downloaded and shows the offline page if not. After a sync,
 * downloaded content leads to MainActivity. Otherwise a tappable image starts a download through
 * the fragment tagged "download_content_fragment", and on completion that stores the content book
 * id and opens MainActivity. The offline page feeds back into this flow through its reload and
 * close URLs and through the "Android" JavaScript interface.
 */
package com.melraro.android.syrefen.lib.userInterface.initiraize;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.network.ContentDownloadListener;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.ServerUrl;
import com.melraro.android.syrefen.lib.settings.SettingManager;

import it.partytrack.sdk.Track;

public class DownloadConfirmActivity extends Activity {

	/* constants */
    protected static final String mJavascriptInterfaceName = "Android";

    /**
     * Makes showActivity one-shot. After MainActivity is started once, later calls from sync,
     * download or offline paths do nothing.
     */
    boolean flagShowActivity = true;

    private WebView mWebView = null;



    /* private fields */
    private String mSyrefenObjectKey ;
    /**
     * Reset at the start of each sync so that the first onComplete of that sync is acted on.
     */
    private boolean mSyncCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // PartyTrack の設定
        if(SettingManager.GetYubiApplication().isPartyTrackEnable()) {
            // Tracking starts only when it is enabled, the id is not -1 and the key is non-null
            // and non-empty. If any check fails, tracking is skipped with no message.
            int id = SettingManager.GetYubiApplication().getPartyTrackIDAsInt();
            if (id != -1) {
                String key = SettingManager.GetYubiApplication().getPartyTrackKey();
                if (key != null && !key.equals("")) {
                    Track.start(getApplicationContext(), id, key);
                }
            }
        }
        super.onCreate(savedInstanceState);

        // Kept for the later downloadContent call, which receives it as the object to fetch.
        mSyrefenObjectKey  = SettingManager.GetYubiApplication().getS3ObjectKey();
        setContentView(R.layout.activity_download_confirm);

        // アクションバーを隠す
        final ActionBar actionBar = getActionBar();
        actionBar.hide();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayOptions(0,ActionBar.DISPLAY_SHOW_TITLE);

        mWebView = (WebView)findViewById(R.id.webView);
        // These three calls all use mWebView, so it must be looked up first.
        setWebViewClient();
        setWebViewSettings();
        setCookieManeger();
    }

    /* アクティビティが開始された時 */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so a sync may be requested again. Only
        // onComplete is guarded against repeats within one sync.
        if (AppUtility.isNetWork(this)) {
            // 通信可
            syncContents();
        }
        else {
            // 通信不可
            if(AppPreferences.isContentsDownloded()) {
                // オフラインでダウンロード完了済みなのでメイン画面へ
                showActivity();
            }
            else {
                // ダウンロード未実行
                showOfflinePage();
            }
        }
    }

    /* 選択ボタンを表示し、タップ時にダウンロード実行 */
    private void showConfirmView() {
        //リーダ設定保存(初期時はすべて遷移あり)
        AppPreferences.putBoolean(this,"readout_expand", true);
        // The reader settings are rewritten to true each time the confirm view is shown, not only
        // on the first run.
        AppPreferences.putBoolean(this,"readout_tap", true);

        // The image is hidden by syncContents and showOfflinePage and made visible only here.
        // Tapping it starts the download.
        ImageView imageView = (ImageView) findViewById(R.id.imageViewDownloadConfirm);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 通信してコンテンツダウンロード
                downloadContents();
            }
        });
    }

    private void hideOfflinePage() {
        mWebView.setVisibility(View.INVISIBLE);
    }

    private void showOfflinePage() {
        ImageView imageView = (ImageView) findViewById(R.id.imageViewDownloadConfirm);
        imageView.setVisibility(View.INVISIBLE);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(ServerUrl.getUrlOffline());
    }

    private void downloadContents() {
        // The network is checked again because it may have dropped between showing the image and
        // the tap.
        if (!AppUtility.isNetWork(this)) {
            showOfflinePage();
        }
        else {
            // Hides the WebView so an offline page still loaded in it does not cover the download
            // progress.
            mWebView.setVisibility(View.INVISIBLE);
            // Relies on a fragment already registered under this tag in the activity's
            // FragmentManager.
            S3DownloadBookFragment fragment = (S3DownloadBookFragment) getFragmentManager().findFragmentByTag("download_content_fragment");
            fragment.downloadContent(
                    new ContentDownloadListener() {
                        @Override
                        public void onFragmentUpdate() {
                        }

                        @Override
                        public void onErrorDownload() {
                            showOfflinePage();
                        }

                        @Override
                        public void onComplete(Integer contentBookId) {
                            // The id is saved first because showActivity reads it back from
                            // preferences for the intent extra.
                            AppPreferences.SetYubiContentBookId(contentBookId);
                            // ダウンロード完了後
                            showActivity();
                        }
                    },
                    mSyrefenObjectKey);
        }
    }

    private void showActivity() {
        if (flagShowActivity) {
            Intent currentIntent = getIntent();

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("contentBookId", AppPreferences.GetYubiContentBookId());

            // This compares the flags exactly, so the notification extra is set only when
            // FLAG_ACTIVITY_NEW_TASK is the sole flag. For example, NEW_TASK combined with
            // CLEAR_TOP adds no extra.
            if(currentIntent.getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK){
                intent.putExtra("notification", true);
            }
            startActivity(intent);
            finish();
            // The flag is cleared after finish(), so a second call made while this activity is
            // closing starts no second MainActivity.
            flagShowActivity = false;
        }
    }

    private void syncContents() {
        ImageView imageView = (ImageView) findViewById(R.id.imageViewDownloadConfirm);
        imageView.setVisibility(View.INVISIBLE);
        S3SyncFragment fragment = (S3SyncFragment) getFragmentManager().findFragmentByTag("sync_fragment");
        // The flag is cleared before sync is called, so a callback made during the sync call is
        // still handled.
        mSyncCompleted = false;
        fragment.sync(new SyncCallbacks() {
            @Override
            public void showToast(String s) {

            }

            @Override
            public void onComplete() {
                // Later onComplete calls of the same sync are ignored. onFail has no such guard,
                // but showActivity is itself one-shot.
                if (!mSyncCompleted) {
                    mSyncCompleted = true;
                    if (AppPreferences.isContentsDownloded()) {
                        showActivity();
                    }
                    else {
                        showConfirmView();
                    }
                }
            }

            @Override
            public void onFail(Exception ex) {
                // A failed sync takes the same branch as a successful one. Downloaded content
                // still opens offline, and otherwise the download offer is shown.
                if (AppPreferences.isContentsDownloded()) {
                    showActivity();
                }
                else {
                    showConfirmView();
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled. Its only button closes this activity.
     */
    public void showErrorDialog() {
        new AlertDialog.Builder(DownloadConfirmActivity.this)
                .setTitle(getResources().getText(R.string.main_dlg_title))
                .setMessage(getResources().getText(R.string.main_dlg_message))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Gives the anonymous WebViewClient a way to reach this activity as a Context.
     */
    protected Activity getActivity() {
        return this;
    }

    protected void setWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // Returning true stops the WebView from loading the reload and close URLs itself.
                // Any other URL returns false and loads in the WebView as usual.
                boolean isHandledByApplication = true;
                // Prefix match, so query strings or paths after the reload URI still count as a
                // reload.
                if (url.startsWith(ServerUrl.getReloadUri())) {
                    if (!AppUtility.isNetWork(getActivity())) {
                        showOfflinePage();
                    } else {
                        hideOfflinePage();
                        downloadContents();
                    }
                } else if (url.startsWith(ServerUrl.getCloseUri())) {
                    DownloadConfirmActivity.this.finish();
                } else {
                    isHandledByApplication = false;
                }
                return isHandledByApplication;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pushes cookies set by each finished page to persistent storage.
                CookieSyncManager.getInstance().sync();
            }
        });
    }

    public void showBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setWebViewSettings() {
        // JavaScriptとの連携
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach WebAppInterface through the global object named by
        // mJavascriptInterfaceName. Only its methods marked @JavascriptInterface are callable.
        mWebView.addJavascriptInterface(new WebAppInterface(this.getActivity()), mJavascriptInterfaceName);
    }

    protected void setCookieManeger() {
        // createInstance must run before the getInstance calls here and in onPageFinished.
        CookieSyncManager.createInstance(this.getActivity());
        CookieSyncManager.getInstance().startSync();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true with no items added, so the options menu is empty.
        return true;
    }

    /* define classes */
    public class WebAppInterface {
        /**
         * The context comes from getActivity(), which is this activity.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            // Called from page JavaScript to show its text as a short toast.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /** Show a browser */
        @JavascriptInterface
        public void showBrowser(String url) {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // Calls the outer activity's startActivity rather than going through mContext. The URL
            // is handed to whatever app handles ACTION_VIEW.
            startActivity(i);
        }

        @JavascriptInterface
        public void close() {
            // Lets the page close this activity, the same as following the close URI.
            DownloadConfirmActivity.this.finish();
        }
    }

    /**
     * Yes closes this activity. No has a null listener, so it only dismisses the dialog.
     */
    private void showDialogfinish(Context context) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(R.string.app_finish_confirmation)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_no, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        //Fragmentのバックスタック件数を取得
        int intBackStackCnt = getFragmentManager().getBackStackEntryCount();
        // When the fragment back stack is empty, Back asks for confirmation instead of closing at
        // once. Otherwise it pops a fragment as usual.
        if (0 == intBackStackCnt) {
            //Fragmentのバックスタック件数が0ならアプリ終了の確認
            showDialogfinish(this);
        } else {
            //Fragmentのバックスタック件数が0以外なら通常処理
            super.onBackPressed();
        }
    }
}
