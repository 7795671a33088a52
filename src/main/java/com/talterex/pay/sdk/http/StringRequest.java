/*
 * Request that sends an optional string body encoded as UTF-8 and returns the reply body decoded
 * as UTF-8 text. Constructors without a method argument use method code 0. Constructors without a
 * body leave it null, so getBody returns null.
 */
package com.talterex.pay.sdk.http;

import com.talterex.pay.sdk.exception.PayException;

import java.io.UnsupportedEncodingException;

/**
 * description：
 * A canned request for retrieving the response body at a given URL as a String.
 */

public class StringRequest extends Request<String> {
    /** Request body. */
    private String mRequestBody;

    public StringRequest(int method, String url, String requestBody) {
        super(method, url);

        mRequestBody = requestBody;
    }

    public StringRequest(String url, String requestBody) {
        this(0, url, requestBody);
    }
    
    public StringRequest(String url) {
        this(0, url, null);
    }
    
    public StringRequest(int method, String url) {
    	this(method, url, null);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
    	Response<String> parsed;
    	String parsedString;
    	// Decoding does not reject content: malformed UTF-8 bytes become replacement characters
    	// rather than an error.
    	try {
    		parsedString = new String(response.data, "UTF-8");
    		parsed = Response.success(parsedString);
    	} catch (UnsupportedEncodingException e) {
			parsed = Response.error(new PayException(e));
		}
        return parsed;
    }
    
    /**
     * getBody reads this field each time it is called, so the body that is set when the request is
     * performed is the one sent.
     */
    public void setBody(String requestBody) {
        mRequestBody = requestBody;
    }
    
    @Override
    public byte[] getBody() {
        try {
            return (mRequestBody == null) ? null : mRequestBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }
}
