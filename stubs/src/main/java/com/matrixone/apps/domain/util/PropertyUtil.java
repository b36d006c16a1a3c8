package com.matrixone.apps.domain.util;

import matrix.db.Context;

/**
 * Stand-in for the host's properties: schema names from the stand-in database's "schema",
 * environment values from the process environment.
 */
public class PropertyUtil {

	public static String getSchemaProperty(Context context, String symbolicName) {
		return context.getDatabase().getJSONObject("schema").optString(symbolicName);
	}

	public static String getEnvironmentProperty(Context context, String name) {
		String value = System.getenv(name);
		return value == null ? "" : value;
	}
}
