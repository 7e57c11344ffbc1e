/*
 * sync chains three loader stages through their completion listeners: MetadataDownloder, then a
 * ContentsDownloader for the XML, then one ContentsDownloader per cover, each started only from
 * the previous stage's listener. mContext and mS3ObjectKey are set by sync and read by every later
 * stage, so the fragment must be attached when sync is called, and a second sync started before
 * the first ends overwrites them. A failure in the metadata or XML stage stops the chain with
 * onFail; the cover stage always runs to onComplete.
 */
package com.melraro.android.syrefen.lib.userInterface.initiraize;

import android.app.Fragment;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.network.s3.ContentsDownloader;
import com.melraro.android.syrefen.lib.network.s3.MetadataDownloder;
import com.melraro.android.syrefen.lib.network.s3.S3Constans;
import com.melraro.android.syrefen.lib.network.s3.S3Utils;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.SettingManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Headless fragment that syncs with S3 at start. It reads the metadata of the app's own content
 * zip, makes sure that book's content_book row exists (update_flg set when the object changed
 * since it was downloaded), then reads the book XML next to the zip
 * ("syrefen/<key>/android/<key>_<grade>.zip" gives "syrefen/<key>/<key>_<grade>.xml"), whose
 * &lt;book key grade title version size uri url_scheme iap/&gt; elements are the books of the shelf,
 * registers them and fetches the covers not yet on disk.
 */
public class S3SyncFragment extends Fragment {

    private Context mContext;
    private String mS3ObjectKey;

    /**
     * Returns an empty placeholder layout; this fragment shows nothing.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_none, container, false);
    }

    /**
     * Starts a sync. Exactly one of onComplete or onFail is called at its end, on the UI thread.
     */
    public void sync(final SyncCallbacks callbacks) {
        mContext = getActivity();
        mS3ObjectKey = SettingManager.GetYubiApplication().getS3ObjectKey();

        Bundle args = new Bundle();
        args.putString(MetadataDownloder.S3_OBJECT_KEY, mS3ObjectKey);
        final MetadataDownloder loader = new MetadataDownloder(mContext, args);
        loader.registerListener(S3Constans.LOADER_ID_BOOKINFO, new Loader.OnLoadCompleteListener<Map<String, ObjectMetadata>>() {
            public void onLoadComplete(Loader<Map<String, ObjectMetadata>> l, Map<String, ObjectMetadata> result) {
                // A null entry means the object's metadata was not read; setContentBook still runs
                // and inserts a missing row with file size "0", and the sync then fails with the
                // loader's last exception.
                ObjectMetadata metaData = result.get(mS3ObjectKey);
                try {
                    // The row is needed even when S3 cannot be read, since a download started
                    // afterwards shows it in its progress dialog.
                    setContentBook(metaData);
                } catch (Exception ex) {
                    callbacks.onFail(ex);
                    return;
                }
                if (metaData == null) {
                    callbacks.onFail(loader.getLastException());
                } else {
                    downloadXml(callbacks);
                }
            }
        });
        // The loader is used on its own, without a LoaderManager: forceLoad starts it, and the
        // listener registered above receives the result.
        loader.forceLoad();
    }

    /*
     * アプリのコンテンツの本の情報を登録
     */
    private void setContentBook(ObjectMetadata metaData) {
        YubiDbManager yubiDb = null;
        try {
            yubiDb = new YubiDbManager(mContext);
            String contentKey = S3Utils.getContentKey(mS3ObjectKey);
            YubiDbOpenHelper.db_content_book content_book = yubiDb.getOneContentBook(contentKey);
            if (content_book == null) {
                // A new row for the app's own book gets the object's size, or "0" without
                // metadata, an empty title and version, bookshelf position 1, and null uri,
                // url_scheme and iap.
                String fileSize = metaData == null ? "0" : Long.toString(metaData.getContentLength());
                insertContentBook(yubiDb, contentKey, S3Utils.getGrade(mS3ObjectKey), "", "", fileSize, null, null, null, 1, mS3ObjectKey);
            } else if (content_book.download_flg == 1 && metaData != null
                    && (metaData.getContentLength() != AppPreferences.GetContentLength()
                        || !metaData.getLastModified().equals(AppPreferences.GetContentLastModified()))) {
                // The object differs from the one downloaded, so the book offers an update.
                HashMap<String, String> updateData = new HashMap<String, String>();
                // The condition above is checked only for a book with download_flg 1 and compares
                // the metadata with the length and last-modified saved in AppPreferences; for
                // example, a saved length of 5000 against 5200 sets update_flg even when the dates
                // match.
                updateData.put("update_flg", "1");
                updateData.put("modified", AppUtility.getStringSystemTime());
                yubiDb.setUpdate("content_book", updateData, "id = ?", new String[] { String.valueOf(content_book.id) });
            }
        } finally {
            if (yubiDb != null) {
                // Closed in finally so that a failure in the lookup or a write still releases the
                // database before the exception reaches the catch in sync.
                yubiDb.close();
            }
        }
    }

    /*
     * content_book(未ダウンロード)、bookshelf、book_xml の登録
     */
    private void insertContentBook(YubiDbManager yubiDb, String contentKey, int grade, String title, String version,
            String fileSize, String uri, String urlScheme, String iap, int seq, String s3ObjectKey) {
        String strSysDate = AppUtility.getStringSystemTime();
        HashMap<String, String> rowDb = new HashMap<String, String>();
        // Every new row is registered for lang "ja" with max_grade "2", and starts as not
        // downloaded with the update, upgrade and delete flags off.
        rowDb.put("lang", "ja");
        rowDb.put("content_key", contentKey);
        rowDb.put("grade", Integer.toString(grade));
        rowDb.put("title", title);
        rowDb.put("purchase_date", "");
        rowDb.put("version", version);
        rowDb.put("file_size", fileSize);
        rowDb.put("max_grade", "2");
        rowDb.put("download_flg", "0");
        rowDb.put("update_flg", "0");
        rowDb.put("upgrade_flg", "0");
        rowDb.put("delete_flg", "0");
        rowDb.put("created", strSysDate);
        rowDb.put("modified", strSysDate);
        // These may be null: the app's own book passes null, and an XML book passes
        // getAttributeValue's null when the attribute is missing.
        rowDb.put("uri", uri);
        rowDb.put("url_scheme", urlScheme);
        rowDb.put("iap", iap);
        // The new row's id, narrowed to int, links the bookshelf entry at position seq and the
        // book_xml record for the object key.
        int contentBookId = (int) yubiDb.setInsert("content_book", rowDb);
        yubiDb.setBookshelf(contentBookId, seq);
        yubiDb.setInsertBookXml(contentBookId, s3ObjectKey);
    }

    /*
     * 本のXML(本棚の一覧)を取得
     */
    private void downloadXml(final SyncCallbacks callbacks) {
        String xmlKey = mS3ObjectKey.replaceAll("/android/", "/").replace(".zip", ".xml");
        // The XML is saved in the download folder under the key's file name and is deleted after
        // parsing, whether parsing succeeds or fails.
        final String file = AppStorage.getPathDownloadContent() + "/" + S3Utils.getS3ObjectKeyFileName(xmlKey);
        Bundle args = new Bundle();
        args.putString(ContentsDownloader.S3_OBJECT_KEY, xmlKey);
        args.putString(ContentsDownloader.TARGET_FILE, file);
        final ContentsDownloader loader = new ContentsDownloader(mContext, null, args);
        loader.registerListener(S3Constans.LOADER_ID_XML, new Loader.OnLoadCompleteListener<ObjectMetadata>() {
            public void onLoadComplete(Loader<ObjectMetadata> l, ObjectMetadata result) {
                // A null result means the XML download failed, and the loader keeps the cause for
                // onFail.
                if (result == null) {
                    callbacks.onFail(loader.getLastException());
                    return;
                }
                LinkedList<String> covers;
                try {
                    covers = setBooks(new File(file));
                } catch (Exception ex) {
                    callbacks.onFail(ex);
                    return;
                } finally {
                    new File(file).delete();
                }
                // Reached only after a successful parse; when covers is empty, onComplete is
                // called at once.
                downloadCovers(covers, callbacks);
            }
        });
        loader.forceLoad();
    }

    /*
     * XMLの本を登録(ある本は表示項目のみ更新)し、取得するカバーのキーを返す
     */
    private LinkedList<String> setBooks(File xml) throws Exception {
        LinkedList<String> covers = new LinkedList<String>();
        ArrayList<String> keys = new ArrayList<String>();
        // The app's own object key is listed first so that its cover is checked as well.
        keys.add(mS3ObjectKey);
        YubiDbManager yubiDb = null;
        FileInputStream in = new FileInputStream(xml);
        try {
            yubiDb = new YubiDbManager(mContext);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Books are numbered in XML order, and seq matters only for newly inserted rows; for
            // example, the third book element gets position 3 even if the first two already
            // existed.
            int seq = 1;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags named book are handled; text, end tags and other elements are
                // skipped.
                if (event != XmlPullParser.START_TAG || !parser.getName().equals("book")) {
                    continue;
                }
                String contentKey = parser.getAttributeValue(null, "key");
                // A missing or non-numeric grade throws NumberFormatException, which ends the sync
                // through onFail.
                int grade = Integer.parseInt(parser.getAttributeValue(null, "grade"));
                // The zip key is rebuilt from key and grade instead of being read from the XML.
                String s3ObjectKey = S3Utils.getZipS3OjectKey(contentKey, grade);
                YubiDbOpenHelper.db_content_book content_book = yubiDb.getOneContentBook(contentKey);
                if (content_book == null) {
                    insertContentBook(yubiDb, contentKey, grade, parser.getAttributeValue(null, "title"),
                            parser.getAttributeValue(null, "version"), parser.getAttributeValue(null, "size"),
                            parser.getAttributeValue(null, "uri"), parser.getAttributeValue(null, "url_scheme"),
                            parser.getAttributeValue(null, "iap"), seq, s3ObjectKey);
                } else {
                    // grade and the flags stay as they are, since purchases and downloads change them.
                    HashMap<String, String> updateData = new HashMap<String, String>();
                    updateData.put("title", parser.getAttributeValue(null, "title"));
                    updateData.put("version", parser.getAttributeValue(null, "version"));
                    updateData.put("file_size", parser.getAttributeValue(null, "size"));
                    updateData.put("uri", parser.getAttributeValue(null, "uri"));
                    updateData.put("url_scheme", parser.getAttributeValue(null, "url_scheme"));
                    updateData.put("iap", parser.getAttributeValue(null, "iap"));
                    yubiDb.setUpdate("content_book", updateData, "id = ?", new String[] { String.valueOf(content_book.id) });
                }
                // A key can repeat if the XML lists a book twice or includes the app's own book;
                // the contains check below queues each cover only once.
                keys.add(s3ObjectKey);
                seq++;
            }
        } finally {
            // The stream and the database are closed here even when parsing throws, before the
            // exception reaches the listener's catch.
            in.close();
            if (yubiDb != null) {
                yubiDb.close();
            }
        }
        for (String key : keys) {
            String contentKey = S3Utils.getContentKey(key);
            // A cover is queued only when its file is missing, so this sync never downloads again
            // a cover already on disk.
            if (!new File(AppStorage.getPathImageCoverFile("ja", contentKey)).exists() && !covers.contains(key)) {
                covers.add(key);
            }
        }
        return covers;
    }

    /*
     * カバー画像を順に取得(取得できないカバーは飛ばす)
     */
    private void downloadCovers(final LinkedList<String> covers, final SyncCallbacks callbacks) {
        // An empty list ends the recursion; each completion removes one key and starts the next
        // download, so n covers take n downloads in sequence.
        if (covers.isEmpty()) {
            callbacks.onComplete();
            return;
        }
        String zipKey = covers.removeFirst();
        Bundle args = new Bundle();
        args.putString(ContentsDownloader.S3_OBJECT_KEY, S3Utils.getCoverS3OjectKey(zipKey));
        // The cover is written to the same path setBooks checks, so a downloaded cover is skipped
        // by the next sync.
        args.putString(ContentsDownloader.TARGET_FILE, AppStorage.getPathImageCoverFile("ja", S3Utils.getContentKey(zipKey)));
        ContentsDownloader loader = new ContentsDownloader(mContext, null, args);
        loader.registerListener(S3Constans.LOADER_ID_COVER, new Loader.OnLoadCompleteListener<ObjectMetadata>() {
            public void onLoadComplete(Loader<ObjectMetadata> l, ObjectMetadata result) {
                // The result is not checked, so the chain moves on to the next key whether or not
                // this download succeeded.
                downloadCovers(covers, callbacks);
            }
        });
        loader.forceLoad();
    }
}
