package com.matrixone.apps.domain.util;

import java.util.regex.Pattern;

import matrix.util.StringList;

/**
 * Stand-in for the host's framework helpers.
 */
public class FrameworkUtil {

	public static StringList split(String value, String delimiter) {
		return new StringList(value.split(Pattern.quote(delimiter)));
	}
}
