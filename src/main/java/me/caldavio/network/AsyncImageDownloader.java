package me.caldavio.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads one image in the background and hands the bitmap (null when the download or the
 * decoding fails) to the listener on the UI thread.
 */
public class AsyncImageDownloader extends AsyncTask<Void, Void, Bitmap>
{
    private final String url;
    private final Context context;
    private final ImageLoaderListener listener;

    public AsyncImageDownloader(String url, Context context, ImageLoaderListener listener)
    {
        this.url = url;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        // Try-with-resources closes the stream whether decoding returns or throws.
        try (InputStream input = new URL(url).openStream())
        {
            return BitmapFactory.decodeStream(input);
        }
        catch (Exception e)
        {
            // Any failure, such as a malformed URL or an I/O error, ends here. The listener must
            // cope with a null bitmap.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        // Runs on the UI thread, so the listener may touch views directly.
        listener.onImageDownloaded(bitmap);
    }

    public interface ImageLoaderListener
    {
        void onImageDownloaded(Bitmap bmp);
    }
}
