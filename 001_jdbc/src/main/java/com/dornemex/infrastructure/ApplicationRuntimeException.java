/*
 * Unchecked exception for application failures, with an optional cause.
 */
package com.dornemex.infrastructure;

/**
 * 应用运行时异常
 */
public class ApplicationRuntimeException extends RuntimeException {

    public ApplicationRuntimeException(String message) {
        super(message);
    }

    public ApplicationRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
