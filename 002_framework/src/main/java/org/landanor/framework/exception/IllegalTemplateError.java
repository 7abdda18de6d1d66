/*
 * Unchecked wrapper that Maps.fromJson throws when the given text cannot be parsed into a map.
 */
package org.landanor.framework.exception;

public class IllegalTemplateError extends RuntimeException {

	public IllegalTemplateError(Throwable cause) {
		super(cause);
	}
}
