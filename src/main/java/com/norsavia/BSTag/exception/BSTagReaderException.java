package com.norsavia.BSTag.exception;

/**
 * Thrown when the tag reader fails while processing an image.
 */
public class BSTagReaderException extends Exception {
	private static final long serialVersionUID = 1L;

	public BSTagReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
