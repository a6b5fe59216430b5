package me.caldavio.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.caldavio.model.User;
import me.caldavio.model.utils.CallbackNetwork;
import ru.bralevan.lovehunter.BuildConfig;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class NetworkRequest
{
   private final String url;

    public NetworkRequest()
    {
        url = BuildConfig.server("https://api.service.example/");
    }

    public static Map<String, String> getBaseHeaders()
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-caldavio-api", "1.0");
        String versionName = "1.1.7";
        headers.put("x-caldavio-library", versionName);
        headers.put("x-caldavio-system",
                "Android " + Build.VERSION.RELEASE);
        return headers;
    }

    /**
     * This method puts http requests on the queue.
     * @param func http request address ending e.g. "messages/[message-id]/settings"
     * @param method http method, for example "get" or "post"
     * @param headers http headers, cannot be null
     * @param httpEntity entity to be put in the request
     * @param success CallbackNetwork function to be run if the request is successful, returns the response body
     * @param failure CallbackNetwork function to be run if the request has error, returns the response body
     */
    public void httpSent(String func, String method,
                         Map<String, String> headers, StringEntity httpEntity,
                         final CallbackNetwork success,
                         final CallbackNetwork failure)
    {
        // The false flag skips the library's SSL certificate checks; 80 and 443 are the HTTP and
        // HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

        ArrayList<Header> hList = new ArrayList<>();

        for (Map.Entry<String, String> h : headers.entrySet())
        {
            hList.add(new BasicHeader(h.getKey(),h.getValue()));
        }

        // Base headers are added after the caller's, so a header with the same name is sent twice,
        // not replaced.
        for (Map.Entry<String, String> h : getBaseHeaders().entrySet())
        {
            hList.add(new BasicHeader(h.getKey(), h.getValue()));
        }

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                // Both callbacks run on the handler's thread; responseBody may be null, mostly on
                // failure.
                success.setResponseBody(responseBody);
                success.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                System.out.println(Integer.toString(statusCode));
                if (responseBody != null)
                    System.out.println(new String(responseBody, Charset.forName("UTF-8")));
                failure.setResponseBody(responseBody);
                failure.run();
            }
        };

        BasicHeader[] headersArray = hList.toArray(new BasicHeader[hList.size()]);

        // 15000 ms timeout, then up to 3 retries with 500 ms between tries.
        client.setTimeout(15000);
        client.setMaxRetriesAndTimeout(3, 500);

        // Only lowercase "get", "post" and "delete" are handled; any other value sends nothing and
        // never calls either callback.
        switch (method)
        {
            case "get":
                // The base URL is written out here rather than taken from the url field, so
                // changing that field has no effect.
                client.get(null, BuildConfig.server("https://api.service.example/") + func, headersArray, null, responseHandler);
                break;
            case "post":
                // Only POST sends httpEntity; GET and DELETE ignore it.
                client.post(null, BuildConfig.server("https://api.service.example/") + func, headersArray, httpEntity,
                        "application/x-www-form-urlencoded;", responseHandler);
                break;
            case "delete":
                client.delete(null, BuildConfig.server("https://api.service.example/") + func, headersArray, null, responseHandler);
                break;
        }
    }

    /**
    * Sends HTTP File requests to the CaldavioServer.
    *  @param func http request address ending e.g. "messages/[message-id]/settings"
    *  @param filePath path and name of the file to be uploaded
    *  @param headers http headers, cannot be null
    *  @param success CallbackNetwork function to be run if the request is successful, returns the response body
    *  @param failure CallbackNetwork function to be run if the request has error, returns the response body
    *
    */
    public void httpFileSent(String func, String filePath,
                             Map<String, String> headers, final CallbackNetwork success,
                             final CallbackNetwork failure)
    {
        AsyncHttpClient client = new AsyncHttpClient();

        ArrayList<Header> hList = new ArrayList<>();

        for (Map.Entry<String, String> h : headers.entrySet())
        {
            hList.add(new BasicHeader(h.getKey(),h.getValue()));
        }

        for (Map.Entry<String, String> h : getBaseHeaders().entrySet())
        {
            hList.add(new BasicHeader(h.getKey(), h.getValue()));
        }

        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                success.setResponseBody(responseBody);
                success.run();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                failure.setResponseBody(responseBody);
                failure.run();
            }
        };

        BasicHeader[] headersArray = hList.toArray(new BasicHeader[hList.size()]);

        client.setTimeout(15000);
        // Uploads retry up to 5 times, not 3 like httpSent.
        client.setMaxRetriesAndTimeout(5, 500);

        ArrayList<Byte> postData = new ArrayList<>();
        try
        {
            // The multipart delimiter is "--" plus the boundary "-CaldavioNetworkRequestBoundary",
            // which is why three dashes appear here and in the closing line.
            byte[] tmp = "\r\n\r\n---CaldavioNetworkRequestBoundary\r\n".getBytes("UTF-8");
            for (byte t : tmp)
                postData.add(t);
            // The file name comes from the current user's id, so that user must be set up before
            // an upload.
            tmp = ("Content-Disposition: form-data; name=\"avatar\"; filename=\"" + User.getInstance().getId() +
                    ".png\"\r\n").getBytes("UTF-8");
            for (byte t : tmp)
                postData.add(t);
            tmp = "Content-Type: application/octet-stream\r\n\r\n".getBytes("UTF-8");
            for (byte t : tmp)
                postData.add(t);
            // decodeFile returns null for a missing or unreadable file: nothing to upload.
            Bitmap bm = BitmapFactory.decodeFile(filePath);
            if (bm == null)
            {
                failure.run();
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so quality 100 is ignored; the upload is always re-encoded as PNG
            // whatever the source format.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArrayPhoto = baos.toByteArray();
            try
            {
                // Each byte is boxed into the list, which takes far more memory than the image; on
                // OutOfMemoryError the upload fails rather than sending the image cut short.
                for (byte b : byteArrayPhoto)
                {
                    postData.add(b);
                }
            }
            catch (OutOfMemoryError e)
            {
                System.out.println("New avatar caused out of memory error. Try to compress it.");
                e.printStackTrace();
                failure.run();
                return;
            }
            tmp = "\r\n---CaldavioNetworkRequestBoundary--\r\n".getBytes("UTF-8");
            for (byte t : tmp)
                postData.add(t);
            // Copies the boxed list back into a plain array for ByteArrayEntity.
            byte[] postArr = new byte[postData.size()];
            for (int i = 0; i < postData.size(); i++)
            {
                postArr[i] = postData.get(i);
            }
            ByteArrayEntity entity = new ByteArrayEntity(postArr);
            // This boundary must match the one written in the body above, or the server cannot
            // split the parts.
            entity.setContentType("multipart/form-data; boundary=-CaldavioNetworkRequestBoundary");

            client.post(null, BuildConfig.server("https://api.service.example/") + func, headersArray, entity, "multipart/form-data; boundary=-CaldavioNetworkRequestBoundary", responseHandler);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }
}
