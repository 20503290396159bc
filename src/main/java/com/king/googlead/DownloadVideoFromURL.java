/*
 * Downloads the video at the first given URL into the app cache directory on a background thread,
 * then reports the outcome to a listener on the UI thread. doInBackground stores the file path,
 * byte length, success flag and error text in fields that onPostExecute reads after it returns. A
 * download succeeds only when the bytes read equal the server's reported content length and the
 * saved file's metadata says it has video; every other outcome reaches the listener as an error
 * message.
 */
package com.king.googlead;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Async task for downloading a video from a URL into the cache directory
 */
class DownloadVideoFromURL extends AsyncTask<String, Void, Void>{
    public interface OnVideoDownloadedListener {
        void onVideoDownloaded(String filepath, int lengthOfFileInBytes);
        void onVideoDownloadError(String error);
    }

    private final int BUFFER_SIZE = 8192;

    private InputStream mInput;
    private OutputStream mOutput;
    private MediaMetadataRetriever mMetadataRetriever;
    private Context mContext;
    private OnVideoDownloadedListener mListener;

    private String mFilepath = "";
    private String mError = "unknown error";
    private boolean mIsSuccess = false;
    private int mProgressPercentage = 0;
    private int mLengthOfFileInBytes = 0;

    DownloadVideoFromURL(Context context, OnVideoDownloadedListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    protected Void doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            GoogleAdImplementationWrapper.log("url: " + url);

            String ext = MimeTypeMap.getFileExtensionFromUrl(url.toString());
            // The name is fixed apart from the extension, so each download replaces the previous
            // one; a URL ending in .mp4 gives <cache>/videoAd.mp4.
            mFilepath = mContext.getCacheDir() + "/videoAd." + ext;
            GoogleAdImplementationWrapper.log("Async DownloadFileFromURL: doInBackground: mFilepath with ext: " + mFilepath);

            File file = new File(mFilepath);
            if(file.exists()) {
                GoogleAdImplementationWrapper.log("file already exists, deleting");
                file.delete();
            }

            URLConnection connection = url.openConnection();
            connection.connect();

            // getContentLength returns -1 when the server sends no length, which then fails the
            // equality check in verifyDownloadResults; a length of 0 makes the percentage division
            // throw, which the catch turns into an error result.
            mLengthOfFileInBytes = connection.getContentLength();
            GoogleAdImplementationWrapper.log(Integer.toString(mLengthOfFileInBytes));

            // The data comes from the same connection that supplied the length.
            mInput = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
            mOutput = new FileOutputStream(mFilepath);

            byte data[] = new byte[BUFFER_SIZE];
            long progressInBytes = 0;
            int count;
            while ((count = mInput.read(data)) != -1) {
                progressInBytes += count;
                // Multiplying as a long before dividing keeps large files from overflowing; 409600
                // of 819200 bytes gives 50.
                mProgressPercentage = (int)((progressInBytes * 100) / mLengthOfFileInBytes);
                GoogleAdImplementationWrapper.log("progress: " + mProgressPercentage);
                mOutput.write(data, 0, count);
            }
            mOutput.flush();

            mMetadataRetriever = new MediaMetadataRetriever();
            mMetadataRetriever.setDataSource(mFilepath);
            String hasVideo = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            boolean isVideoValid = "yes".equals(hasVideo);
            // verifyDownloadResults signals failure by throwing, so the catch records its message
            // in mError and mIsSuccess stays false.
            mIsSuccess = verifyDownloadResults(progressInBytes, isVideoValid);
        } catch (Exception e) {
            mError = e.getMessage();
        } finally {
            // Closing here releases the streams and the retriever on both success and failure; each
            // close swallows its own exception so one failing close cannot skip the others.
            try { if (mOutput != null) mOutput.close(); } catch (Exception ignored) {}
            try { if (mInput != null) mInput.close(); } catch (Exception ignored) {}
            try { if (mMetadataRetriever != null) mMetadataRetriever.release(); } catch (Exception ignored) {}
        }
        return null;
    }

    private boolean verifyDownloadResults(long progress, boolean isValidVideo) {
        if (progress != mLengthOfFileInBytes) {
            throw new IllegalArgumentException("Error: progress was " + progress + " onPostExecute");
        }
        if (!isValidVideo) {
            throw new IllegalStateException("Error: invalid or corrupted video");
        }
        return true;
    }

    @Override
    protected void onPostExecute(Void result) {
        GoogleAdImplementationWrapper.log("onPostExecute");
        if (mIsSuccess) {
            GoogleAdImplementationWrapper.log("Download successful");
            mListener.onVideoDownloaded(mFilepath, mLengthOfFileInBytes);
        } else {
            GoogleAdImplementationWrapper.log(mError);
            mListener.onVideoDownloadError(mError);
        }
    }
}
