package com.matrixone.apps.framework.ui;

/**
 * Stand-in for the host's string checks.
 */
public class UIUtil {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNotNullAndNotEmpty(String value) {
		return !isNullOrEmpty(value);
	}
}
