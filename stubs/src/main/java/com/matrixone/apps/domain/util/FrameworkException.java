package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

/**
 * Stand-in for the host's framework exception.
 */
public class FrameworkException extends MatrixException {
	public FrameworkException(String message) {
		super(message);
	}
}
