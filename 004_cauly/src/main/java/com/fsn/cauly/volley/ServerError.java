package com.fsn.cauly.volley;

/**
 * Indicates that the server responded with an error response. 
 *  
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {
    /**
     * Takes the server's error response; the no-argument form carries none.
     */
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
        super();
    }

}
