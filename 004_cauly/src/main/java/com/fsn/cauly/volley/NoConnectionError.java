package com.fsn.cauly.volley;

/**
 * Indicates that there was no connection.
 *
 */
@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
    /**
     * Extends NetworkError, so handlers for NetworkError also receive it.
     */
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
