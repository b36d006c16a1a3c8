package com.matrixone.apps.domain;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.Context;
import matrix.util.MatrixException;

import org.json.JSONObject;

/**
 * Stand-in for the host's domain object: reads a record of the stand-in database's "objects".
 */
public class DomainObject extends BusinessObject {

	public DomainObject(String id) {
		super(id);
	}

	public static DomainObject newInstance(Context context, String id) {
		return new DomainObject(id);
	}

	public String getInfo(Context context, String select) throws MatrixException {
		return context.getObject(id).optString(select);
	}

	public String getAttributeValue(Context context, String name) throws MatrixException {
		return context.getObject(id).optJSONObject("attributes", new JSONObject()).optString(name);
	}

	/**
	 * The objects of the same type and name, in creation order.
	 */
	public BusinessObjectList getMajorRevisions(Context context) throws MatrixException {
		JSONObject self = context.getObject(id);
		BusinessObjectList revisions = new BusinessObjectList();
		for (Object object : context.getDatabase().getJSONArray("objects")) {
			JSONObject record = (JSONObject) object;
			if (record.getString("type").equals(self.getString("type")) && record.getString("name").equals(self.getString("name"))) {
				revisions.add(new BusinessObject(record.getString("id")));
			}
		}
		return revisions;
	}
}
