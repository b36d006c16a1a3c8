package com.matrixone.apps.domain.util;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the host's command interpreter: runs the commands that the program classes send
 * against the stand-in database.
 */
public class MqlUtil {

	private static final Pattern LIST_ROLE = Pattern.compile("list role (.+)");
	private static final Pattern ADD_ROLE = Pattern.compile("add role (.+) parent (.+) hidden");
	private static final Pattern ASSIGN_ROLE = Pattern.compile("mod person (.+) assign role (.+)");
	private static final Pattern PRINT_PERSON = Pattern.compile("print person (.+) select (\\S+) dump (.+)");
	private static final Pattern EXPAND = Pattern.compile("expand bus (\\S+) rel \"([^\"]+)\" type \"([^\"]+)\" select bus (\\S+) (\\S+) dump (\\S+) terse");

	/**
	 * Runs the command with $1, $2... taking the args.
	 */
	public static String mqlCommand(Context context, String command, boolean history, String... args) throws MatrixException {
		for (int i = args.length; i > 0; i--) {
			command = command.replace("$" + i, args[i - 1]);
		}
		return mqlCommand(context, history, command, true);
	}

	/**
	 * This stub handles only the five command forms matched below and throws FrameworkException
	 * for any other command, whereas the host's interpreter runs any command of its language
	 * against its own database.
	 */
	public static String mqlCommand(Context context, boolean history, String command, boolean noContext) throws MatrixException {
		JSONObject db = context.getDatabase();
		Matcher m;
		if ((m = LIST_ROLE.matcher(command)).matches()) {
			return db.getJSONObject("roles").has(m.group(1)) ? m.group(1) : "";
		}
		if ((m = ADD_ROLE.matcher(command)).matches()) {
			db.getJSONObject("roles").put(m.group(1), new JSONObject().put("parent", Arrays.asList(m.group(2).split(","))).put("hidden", true));
			return "";
		}
		if ((m = ASSIGN_ROLE.matcher(command)).matches()) {
			JSONArray assignment = person(db, m.group(1)).getJSONArray("assignment");
			if (!assignment.toList().contains(m.group(2))) {
				assignment.put(m.group(2));
			}
			return "";
		}
		if ((m = PRINT_PERSON.matcher(command)).matches()) {
			return String.join(m.group(3), person(db, m.group(1)).getJSONArray(m.group(2)).toList().toArray(new String[0]));
		}
		if ((m = EXPAND.matcher(command)).matches()) {
			List<String> types = Arrays.asList(m.group(3).split(","));
			StringBuilder lines = new StringBuilder();
			for (Object object : db.getJSONArray("connections")) {
				JSONObject connection = (JSONObject) object;
				boolean outgoing = m.group(1).equals(connection.getString("from"));
				if (connection.getString("type").equals(m.group(2)) && (outgoing || m.group(1).equals(connection.getString("to")))) {
					JSONObject other = context.getObject(connection.getString(outgoing ? "to" : "from"));
					if (types.contains(other.getString("type"))) {
						lines.append(String.join(m.group(6), "1", m.group(2), outgoing ? "to" : "from", other.getString("id"), other.optString(m.group(4)), other.optString(m.group(5)))).append("\n");
					}
				}
			}
			return lines.toString();
		}
		throw new FrameworkException("Unknown command: " + command);
	}

	private static JSONObject person(JSONObject db, String name) throws FrameworkException {
		JSONObject person = db.getJSONObject("persons").optJSONObject(name);
		if (person == null) {
			throw new FrameworkException("Person '" + name + "' does not exist");
		}
		return person;
	}
}
