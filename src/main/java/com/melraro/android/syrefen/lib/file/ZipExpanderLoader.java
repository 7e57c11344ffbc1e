/*
 * Extracts a zip archive on a loader's background thread into an output folder and renames each
 * entry's top-level folder to the content key. The constructor's Bundle supplies the archive path,
 * output folder and content key under the three BUNDLE_KEY constants. loadInBackground first
 * deletes any earlier extraction at <output>/<content_key>, then writes the entries and finally
 * deletes the archive; on an IOException it stops, records the exception and returns false,
 * leaving isFinshed false.
 */
package com.melraro.android.syrefen.lib.file;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExpanderLoader extends AsyncTaskLoader<Boolean> {

    public final static String BUNDLE_KEY_OUTPUT_PATH = "output_path";
    public final static String BUNDLE_KEY_CONTENT_KEY = "content_key";
    public final static String BUNDLE_KEY_ZIP = "zip";

    /**
     * Read and written only through the synchronized accessors, since loadInBackground runs on a
     * worker thread while the getters are public.
     */
    protected boolean mFinshed;
    protected Exception mLastException;
    protected String mContentKey = "";
    protected String mZip = "";
    protected String mOutputPath = "";
    protected static final int OUTPUT_BUFFER = 1024;

    public ZipExpanderLoader(Context context, final Bundle args) {
        super(context);
        setLastException(null);
        setFinshed(false);
        mContentKey = args.getString(BUNDLE_KEY_CONTENT_KEY);
        mZip = args.getString(BUNDLE_KEY_ZIP);
        mOutputPath = args.getString(BUNDLE_KEY_OUTPUT_PATH);
    }
    public synchronized boolean isFinshed() {
        return mFinshed;
    }
    protected synchronized void setFinshed(boolean finshed) {
        this.mFinshed = finshed;
    }

    public synchronized Exception getLastException() {
        return mLastException;
    }
    protected synchronized void setLastException(Exception last_exception) {
        this.mLastException = last_exception;
    }

    @Override
    public Boolean loadInBackground() {
        String sOutDir = mOutputPath;
        try {
            // Guarantees the trailing separator that del_path and the string joins in entryFile
            // depend on.
            if (sOutDir.endsWith("/") == false) {
                sOutDir += "/";
            }

            String del_path = sOutDir + mContentKey;
            AppStorage.deleteDirectory(del_path);

            ZipFile zipfile = new ZipFile(mZip);
            Enumeration<?> e = zipfile.entries();

            while (e.hasMoreElements()) {
                ZipEntry zipentry = (ZipEntry) e.nextElement();

                // Throws for an entry that resolves outside the output folder, which aborts the
                // whole extraction through the IOException handler.
                File entryFile = entryFile(sOutDir, zipentry.getName());
                if (zipentry.isDirectory())
                    entryFile.mkdirs();
                else {
                    // Parent folders are made here as well, because an archive need not list a
                    // directory entry before the files inside it.
                    entryFile.getParentFile().mkdirs();
                    FileOutputStream fos = null;
                    InputStream is = null;
                    try {
                        is = zipfile.getInputStream(zipentry);

                        fos = new FileOutputStream(entryFile);

                        byte[] buf = new byte[OUTPUT_BUFFER];
                        while (true) {
                            int n = is.read(buf);
                            if (n == -1) {
                                break;
                            }
                            fos.write(buf, 0, n);
                        }

                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    }
                }
            }
            zipfile.close();
            // Reached only after every entry was written, so a failed run leaves the archive in
            // place.
            new File(mZip).delete();

        } catch (IOException e)
        {
            setLastException(e);
            return false;
        }
        setFinshed(true);
        return true;
    }

    // Resolves an entry path below the output folder
    private File entryFile(String outDir, String name) throws IOException {
        String basePath = new File(outDir).getCanonicalPath();
        File target = new File(outDir + pathConv(name));
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside of output folder: " + name);
        }
        return target;
    }

    // Replaces the top-level folder of an entry path with the content key
    protected String pathConv(String path)
    {
        return path.replaceFirst("^[^\\/]+", mContentKey);
    }

}
