package matrix.db;

import java.util.Locale;

import matrix.util.MatrixException;

import org.json.JSONObject;

/**
 * Stand-in for the host's session context: the user and transaction of a session on the stand-in
 * database, one JSON document laid out as the README says.
 */
public class Context {

	private final JSONObject db;
	private boolean transactionActive;
	private boolean update;

	public Context(JSONObject db) {
		this.db = db;
	}

	/**
	 * The stand-in database, for the other stand-ins.
	 */
	public JSONObject getDatabase() {
		return db;
	}

	/**
	 * The record of "objects" whose id or physicalid is the given one.
	 */
	public JSONObject getObject(String id) throws MatrixException {
		for (Object object : db.getJSONArray("objects")) {
			JSONObject record = (JSONObject) object;
			if (id.equals(record.optString("id")) || id.equals(record.optString("physicalid"))) {
				return record;
			}
		}
		throw new MatrixException("Business object '" + id + "' does not exist");
	}

	public String getUser() {
		return db.getString("user");
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public Context getFrameContext(String name) {
		return new Context(db);
	}

	public void start(boolean update) {
		transactionActive = true;
		this.update = update;
	}

	public boolean isTransactionActive() {
		return transactionActive;
	}

	public int getTransactionType() {
		return transactionActive ? (update ? 2 : 1) : 0;
	}

	public void commit() {
		transactionActive = false;
	}

	/**
	 * Ends the transaction; the runner writes the database back only when the call returns.
	 */
	public void abort() {
		transactionActive = false;
	}

	public void setApplication(String application) {
		// the stand-in serves every application alike
	}
}
