package com.dassault_systemes.rest.service.lifecycle;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Stand-in for the host's maturity service: an object's states are those of its policy in the
 * stand-in database's "policies", and a promotion sets its "current".
 */
public class MaturityResource {

	public void getMaturityInfo(Context context, BusinessObject object, JSONObject result) throws MatrixException {
		List<Object> policy = states(context, object.getObjectId(context));
		JSONArray states = new JSONArray();
		for (int i = 0; i < policy.size(); i++) {
			states.put(new JSONObject().put("stateSysName", policy.get(i)).put("visuorder", String.valueOf(i + 1)));
		}
		result.put("maturityGraph", new JSONObject().put("states", states));
	}

	/**
	 * Moves each object of data's "data" (found by its physicalid) to its "tostate"; throws, and
	 * changes nothing, when an entry has no tostate or one that is not a state of its policy.
	 */
	public void launchPromote(String implementation, JSONObject data, Context context) throws MatrixException {
		JSONArray entries = data.getJSONArray("data");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			if (!states(context, entry.getString("physicalid")).contains(entry.getString("tostate"))) {
				throw new FrameworkException("'" + entry.getString("tostate") + "' is not a state of " + entry.getString("physicalid"));
			}
		}
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			context.getObject(entry.getString("physicalid")).put("current", entry.getString("tostate"));
		}
	}

	private static List<Object> states(Context context, String id) throws MatrixException {
		return context.getDatabase().getJSONObject("policies").getJSONArray(context.getObject(id).getString("policy")).toList();
	}
}
