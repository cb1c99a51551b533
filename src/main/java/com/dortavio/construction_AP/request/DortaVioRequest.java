/*
 * Volley request that sends a map of string params and turns the JSON reply into an object of the
 * given class with Gson. Without a file it relies on Volley's default form body; the multipart
 * constructor makes getBodyContentType and getBody switch to a multipart/form-data body built in
 * memory, text parts first and the file last. parseNetworkResponse runs on Volley's worker thread
 * and returns either the parsed object or a ParseError, and deliverResponse hands successes to the
 * listener.
 */
package com.dortavio.construction_AP.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Posts params as form fields, or with a file as multipart/form-data, and parses the JSON answer
 * into type with Gson.
 */
public class DortaVioRequest<T> extends Request<T> {

    /**
     * One boundary per process, fixed when the class loads; the timestamp makes it unlikely to
     * occur inside the file's bytes.
     */
    private static final String BOUNDARY = "DortaVioBoundary" + System.currentTimeMillis();

    private final Map<String, String> params;
    private final Class<T> type;
    private final Response.Listener<T> listener;
    /**
     * file and filePart stay null unless the multipart constructor sets them; a null file selects
     * the plain form path in both body methods.
     */
    private File file;
    private String filePart;

    public DortaVioRequest(int method, String url, Map<String, String> params, Class<T> type,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.type = type;
        this.listener = listener;
    }

    /**
     * Multipart POST: each param as a text part, then the file's bytes as the part filePart.
     */
    public DortaVioRequest(String url, Map<String, String> params, Class<T> type,
                           Response.Listener<T> listener, Response.ErrorListener errorListener,
                           File file, String filePart) {
        this(Method.POST, url, params, type, listener, errorListener);
        this.file = file;
        this.filePart = filePart;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The multipart body iterates this map directly, so it must not be null when a file is
        // set.
        return params;
    }

    @Override
    public String getBodyContentType() {
        if (file == null) {
            return super.getBodyContentType();
        }
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (file == null) {
            return super.getBody();
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each param becomes its own part: boundary line, a disposition naming the key, a
                // blank line, then the value.
                bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
            }
            bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + filePart
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The whole file is copied into memory, so the body grows with the file's size.
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
            in.close();
            // The boundary followed by two dashes closes the multipart body.
            bos.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // getBody may only throw AuthFailureError; it reaches the error listener like any
            // other request failure.
            throw new AuthFailureError("Cannot read " + file.getPath(), e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, or UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T obj = new Gson().fromJson(json, type);
            // Gson returns null for an empty body; throwing here sends that case down the error
            // path instead of handing the listener null.
            if (obj == null) {
                throw new JsonSyntaxException("Empty answer");
            }
            return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, including JSON of the wrong shape, reaches the error listener as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
