/*
 * An SdkException subtype that only forwards its message and cause to the parent constructor.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.private_.SdkException;

public class VisitResultException extends SdkException {
    public VisitResultException(String message, Throwable cause) {
        super(message, cause);
    }
}
