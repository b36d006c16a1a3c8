package matrix.db;

import matrix.util.MatrixException;

import org.json.JSONObject;

/**
 * Stand-in for the host's business object: a record of the stand-in database's "objects", named
 * by its id or its physicalid.
 */
public class BusinessObject {

	protected String id;
	private JSONObject record;

	public BusinessObject(String id) {
		this.id = id;
	}

	public void open(Context context) throws MatrixException {
		record = context.getObject(id);
		id = record.getString("id");
	}

	public void close(Context context) {
		record = null;
	}

	public String getObjectId(Context context) {
		return id;
	}

	public String getTypeName() {
		return record.getString("type");
	}
}
