package com.dassault_systemes.lifecycle.utils;

import java.util.HashMap;

import matrix.db.Context;

/**
 * Reads the history that the host hands a transaction trigger.
 */
public class TransactionTriggerUtil {

	private static final String ID = "id=";
	private static final String TYPE = "type=";
	private static final String HISTORY = "history=";

	/**
	 * Groups the history's entries by object: an "id=" and a "type=" line name the object that the
	 * "history=" lines after them belong to, and a line with none of these prefixes continues the
	 * entry before it. Each entry "event - user: user  rest" becomes "event_user_rest" and a newline;
	 * an object's entries are joined with "|" under the key "id_type".
	 *
	 * @param context
	 * @param transactionHistory the transaction's history
	 * @return "id_type" to that object's entries
	 */
	public static HashMap<String, String> parseHistory(Context context, String transactionHistory) {
		HashMap<String, String> history = new HashMap<String, String>();
		String id = null;
		String type = null;
		for (String line : transactionHistory.split("\r?\n(?=" + ID + "|" + TYPE + "|" + HISTORY + ")")) {
			if (line.startsWith(ID)) {
				id = line.substring(ID.length()).trim();
			} else if (line.startsWith(TYPE)) {
				type = line.substring(TYPE.length()).trim();
			} else if (line.startsWith(HISTORY)) {
				String entry = line.substring(HISTORY.length()).replaceFirst("^(.*?) - user: (.*?)  ", "$1_$2_") + "\n";
				history.merge(id + "_" + type, entry, (entries, next) -> entries + "|" + next);
			}
		}
		return history;
	}
}
