/*
 * Sends files and parameters as one multipart body and reports upload progress. The constructor
 * fills entityBuilder once. getBodyContentType and getBody each build an entity from it, so the
 * content type and body share the same builder settings. getBody writes the entity into a
 * CountingOutputStream, which turns each write into a percentage of the entity's content length.
 */
package com.elmevik.anibearar.utils.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.elmevik.anibearar.utils.network.FileParam;
import com.elmevik.anibearar.utils.network.NetworkListener;
import com.elmevik.anibearar.utils.network.NetworkRequestSender.AuthType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

class MultipartRequest extends PostRequest
{
    private MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
    /**
     * Weakly held, so the request does not keep the listener alive; once it is collected, progress
     * reports stop.
     */
    private WeakReference<NetworkListener.OnProgressListener> onProgressListener;
    private final HashMap<String, FileParam> files;
    private Context context;
    /**
     * Total entity length, set in getBody just before writing; it is the denominator for progress.
     */
    private long fileLength = 0;

    MultipartRequest(Context context, int method, String url, int authType, HashMap<String, Object> params
            , HashMap<String, FileParam> files, Response.ErrorListener errorListener, Response.Listener<String> listener, NetworkListener.OnProgressListener onProgressListener)
    {
        super(context, method, url, authType, params, listener, errorListener);
        this.context = context;
        this.files = files;
        this.onProgressListener = new WeakReference<>(onProgressListener);
        // addFileEntity reads the inherited params field, so it must run after the superclass
        // constructor has set it.
        addFileEntity();
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS_FOR_FILE_REQUEST, 1, 1f));
    }

    private void addFileEntity()
    {
        // Expects files to be non-null, which NetworkRequest guarantees by choosing this class
        // only when files is set; each file becomes a binary part named by its map key.
        for (String key : files.keySet())
        {
            FileParam fileParam = files.get(key);
            File file = fileParam.getFile();
            entityBuilder.addBinaryBody(key, file, ContentType.create(fileParam.getType()), file.getName());
        }

        if (params != null)
        {
            for (String key : params.keySet())
            {
                // Every parameter becomes a UTF-8 text part, File values included, converted with
                // String.valueOf.
                entityBuilder.addTextBody(key, String.valueOf(params.get(key)), ContentType.TEXT_PLAIN.withCharset("UTF-8"));
            }
        }

        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        entityBuilder.setLaxMode().setBoundary("xx").setCharset(Charset.forName("UTF-8"));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        Map<String, String> headers = super.getHeaders();
        // Replaced with a new HashMap when empty, since an empty map from Collections is immutable
        // and the put below would throw.
        if (headers == null || headers.equals(Collections.emptyMap()))
        {
            headers = new HashMap<>();
        }
        // Only VALDAVO and GOOGLESTORAGE get a JSON Accept header; Vimeo keeps its own versioned
        // Accept.
        if (authType != AuthType.VIMEO && authType != AuthType.NONE)
        {
            headers.put("Accept", "application/json");
        }
        return headers;
    }

    @Override
    public String getBodyContentType()
    {
        // Builds the entity again just to read its Content-Type, including the boundary.
        return entityBuilder.build().getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        ByteArrayOutputStream bos = new CountingOutputStream();
        try
        {
            HttpEntity entity = entityBuilder.build();
            // The length is read before writing so that progress has its denominator from the
            // first write.
            fileLength = entity.getContentLength();
            entity.writeTo(bos);
        }
        catch (IOException e)
        {
            // On IOException, the request fails instead of sending a partial body.
            VolleyLog.e("IOException writing to ByteArrayOutputStream bos, building the multipart request.");
            // getBody may throw only AuthFailureError, so the IOException is wrapped in it.
            throw new AuthFailureError("IOException building the multipart request body.", e);
        }

        // The whole body sits in memory before it is sent, so progress tracks serialisation rather
        // than network transfer.
        return bos.toByteArray();
    }

    private class CountingOutputStream extends ByteArrayOutputStream
    {
        private long transferred = 0;

        public CountingOutputStream()
        {
            super();
        }

        @Override
        public void write(byte[] buffer, int offset, int length)
        {
            super.write(buffer, offset, length);
            this.transferred += length;
            // Example: with fileLength 2000 and four writes of 500 bytes, the listener gets 25,
            // 50, 75 and 100.
            float percent = transferred * 100 / (float) fileLength;
            NetworkListener.OnProgressListener listener = onProgressListener.get();
            if (listener != null)
            {
                listener.onProgress((int) percent);
            }
        }
    }
}
