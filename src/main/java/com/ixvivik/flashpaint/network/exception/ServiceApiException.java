package com.ixvivik.flashpaint.network.exception;

/**
 * Server side Api exception
 */
public class ServiceApiException extends RuntimeException {

    /**
     * Service Api Error code
     */
    public int mErrorCode;

    /**
     * Unchecked, so it passes through Rx streams to onError without being declared.
     */
    public ServiceApiException(int errorCode, String message) {
        super(message);

        this.mErrorCode = errorCode;
    }
}
