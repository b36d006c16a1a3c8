package com.matrixone.apps.common.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the host's localized strings, read from emxComponentsStringResource.properties.
 */
public class ComponentsUtil {

	public static String i18nStringNow(String key, String language) {
		ResourceBundle bundle = ResourceBundle.getBundle("emxComponentsStringResource", Locale.forLanguageTag(language));
		return bundle.containsKey(key) ? bundle.getString(key) : key;
	}
}
