package com.talterex.pay.sdk.http;

import com.talterex.pay.sdk.exception.PayException;

/**
 * description：
 * Encapsulates a parsed response for delivery.
 */

public class Response<T> {
	/** Callback interface for delivering parsed responses. */
    public interface Listener<T> {
        /** Called when a response is received. */
        public void onResponse(T response);
    }
    
    /** Callback interface for delivering error responses. */
    public interface ErrorListener {
        /** Callback method that an error has been occurred with the provided exception. */
        public void onErrorResponse(PayException error);
    }
    
    /** Returns a successful response containing the parsed result. */
    public static <T> Response<T> success(T result) {
        // result may itself be null, and isSuccess still returns true because error is null.
        return new Response<T>(result);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> Response<T> error(PayException error) {
        // A null error would produce a Response whose isSuccess is true and whose result is null.
        return new Response<T>(error);
    }
    
    /** Parsed response, or null in the case of error. */
    public final T result;
    
    /** Exception encountered, or null if one was not encountered. */
    public final PayException error;
    
    /** Returns whether this response is considered successful. */
    public boolean isSuccess() {
        // Success is judged only by error, never by result.
        return error == null;
    }
    
    /**
     * The two private constructors set exactly one of result and error. The other field is always
     * null.
     */
    private Response(T result) {
        this.result = result;
        this.error = null;
    }
    
    private Response(PayException error) {
        this.result = null;
        this.error = error;
    }
}
