/*
 * Checked wrapper for I/O failures while the client sends or reads.
 */
package org.landanor.framework.exception;

public class FailException extends Exception {

    public FailException(Throwable cause) {
        super(cause);
    }
}
