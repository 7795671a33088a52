package com.talterex.pay.sdk.http;

import java.io.UnsupportedEncodingException;

/**
 * description：
 * A request for retrieving a T type response body at a given URL that also
 * optionally sends along a JSON body in the request specified.
 */

public abstract class JsonRequest<T> extends Request<T> {
    /** Charset for request. */
    private static final String PROTOCOL_CHARSET = "utf-8";

    /** Content type for request. */
    private static final String PROTOCOL_CONTENT_TYPE =
        String.format("application/json; charset=%s", PROTOCOL_CHARSET);

    /** Request body. */
    private String mRequestBody;

    /**
     * requestBody may be null, and getBody then returns null.
     */
    public JsonRequest(int method, String url, String requestBody) {
        super(method, url);

        mRequestBody = requestBody;
    }

    /**
     * The body stays null until setBody is called.
     */
    public JsonRequest(int method, String url) {
        super(method, url);
    }

    @Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        try {
            // Encodes the body as UTF-8. An unsupported charset returns null, the same as having
            // no body.
            return (mRequestBody == null) ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }
    
    /**
     * Replaces any body given to the constructor. Passing null removes the body.
     */
    public void setBody(String body) {
        mRequestBody = body;
    }
}
