/*
 * Promotes the VPM objects attached to a route to their next maturity state.
 * promoteVPMContentFromRoute takes pipe-separated rows straight from args[1] when args[0] is "ODT"
 * and args[1] contains "|". Otherwise it expands the route's "Object Route" relationship, but only
 * when the route's completion action is "Promote Connected Object". For each six-field row it asks
 * getNextState for the target of the current state, collects {tostate, physicalid} pairs and
 * applies them in one launchPromote call. A transaction is opened and committed only when none was
 * active, and is aborted on failure only if this method opened it.
 */
import com.dassault_systemes.rest.service.lifecycle.MaturityResource;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;

import matrix.db.BusinessObject;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * emxVPMLifecycleRouteUtil_mxJPO
 */
public class emxVPMLifecycleRouteUtil_mxJPO {

	private static final XLogger _log = XLoggerFactory.getXLogger(emxVPMLifecycleRouteUtil_mxJPO.class);

	final private String PROMOTE_CONNECTED_OBJECT = "Promote Connected Object";
	final private String ROUTE_COMPLETION_ACTION_ATTR = "Route Completion Action";
	/**
	 * Constructor
	 *
	 * @param context - the eMatrix <code>Context</code> object
	 * @param args - not used
	 * @throws Exception if the operation fails
	 */
	public emxVPMLifecycleRouteUtil_mxJPO(Context context, String[] args) throws Exception {  
	}
	
	/*
	 * Promote VPM Content from route
	 */
	
	public void promoteVPMContentFromRoute(Context context, String[] args) throws Exception{
		_log.debug(">> promoteVPMContentFromRoute");
		boolean startedTransaction=false;
		try{
			for (int i =0; i<args.length; i++) {
				_log.debug("arg = {}", args[i]);
			}

			if (args.length > 0){
				String routeId = args[0];
				String routeInfo = args[1];
				String routeTemplateObjectRelationshipInfo = null;
				JSONArray jsonArray = new JSONArray();
				if(routeId.equals("ODT") && routeInfo.contains("|")) {
					routeTemplateObjectRelationshipInfo = routeInfo;
				} else {
					DomainObject routeObj = new DomainObject(routeId);
					String routeCompletionAction = routeObj.getAttributeValue(context, ROUTE_COMPLETION_ACTION_ATTR);
					// Compared ignoring case; any other completion action leaves the row text
					// null, so nothing is promoted.
					if (routeCompletionAction.equalsIgnoreCase(PROMOTE_CONNECTED_OBJECT)) {
						routeTemplateObjectRelationshipInfo = MqlUtil.mqlCommand(context, true, "expand bus " + routeId + " rel \"Object Route\" type \"VPMReference,VPMRepReference\" select bus current physicalid dump | terse" , true);
					}
				}


				if(routeTemplateObjectRelationshipInfo != null) {
					routeTemplateObjectRelationshipInfo = routeTemplateObjectRelationshipInfo.trim();
					_log.debug("route expand response = {}",routeTemplateObjectRelationshipInfo);
					String[] routeTemplateObjectRelationshipArray = routeTemplateObjectRelationshipInfo.split("\n");
					for(int j=0;j<routeTemplateObjectRelationshipArray.length;j++) {
						String[] routeTemplateObjectRelationship = routeTemplateObjectRelationshipArray[j].split("\\|");
						// Rows with any other field count are skipped; in a six-field row the
						// fifth field is the current state and the sixth the physical id.
						if(routeTemplateObjectRelationship.length == 6) {
							String currentState = routeTemplateObjectRelationship[4];
							String physicalID = routeTemplateObjectRelationship[5]; 
							String promoteState = getNextState(context, currentState, physicalID);
							JSONObject maturityMgmtJson = new JSONObject();
							maturityMgmtJson.put("tostate", promoteState);
							maturityMgmtJson.put("physicalid", physicalID);
							jsonArray.put(maturityMgmtJson);
						}
					}

										
						if(jsonArray.length() > 0){
							
							// When the caller already holds a transaction, the promotion joins it,
							// and this method neither commits nor aborts it.
							if (!context.isTransactionActive()){
								context.start(true);
								startedTransaction = true;
							} else {
								_log.debug("WARNING: transaction already in progress, caller must manage commit!");
							}
							
							
							// The context application is set to "VPLM" before the promote call and
							// is not restored afterwards.
							context.setApplication("VPLM");
							JSONObject data = new JSONObject();
							data.put("data", jsonArray);
							_log.debug("maturity input json = {}", data.toString());
							MaturityResource mr = new MaturityResource();
							mr.launchPromote("com.dassault_systemes.lifecycle.implementations.LifecycleServices_ChangeMaturity_PLMReference_default", data, context);
							
							// Commits only the transaction this method started, and only while the
							// context still reports it active with transaction type 2.
							if (context.isTransactionActive() && context.getTransactionType() == 2 && startedTransaction) {
								_log.debug("committing maturity change");
								context.commit();
							} 
							if (context.isTransactionActive() && context.getTransactionType() == 2 && !startedTransaction) {
								_log.debug("WARNING: not commiting transaction, caller must manage it!");							
							} else
								_log.debug("WARNING: transaction not in proper state!");
							
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception is rethrown after the abort, so the caller sees every failure.
				if (startedTransaction && context.isTransactionActive()) {
					context.abort();
				}
				throw e;
			}
			_log.debug("<< promoteVPMContentFromRoute");
		}
	
	
	/*
	 * Get promote state from ENO service
	 */
	
	String getNextState(Context context, String currentState, String physicalID){
		// Walks the maturity graph's states in listed order: on reaching the current state it
		// remembers that state's visuorder, and it returns the first later state whose visuorder
		// is exactly one higher. With A=0, B=1, C=2 and current state B, previous becomes 1 at B
		// and C (2) is returned. If the current state is missing, has no such successor, or the
		// lookup throws, null is returned.
		_log.debug(">> getNextState - currentState = {}", currentState );
			String nextState = null;
			try {
				MaturityResource mr = new MaturityResource();
				JSONObject result = new JSONObject();
				
				BusinessObject bo = new BusinessObject(physicalID);
				mr.getMaturityInfo(context, bo, result);
				_log.debug("maturityInfo response = {}",result.toString());
				JSONObject maturityGraph = result.getJSONObject("maturityGraph");
				
				JSONArray states = maturityGraph
						.getJSONArray("states");

				int previousVisuorder = -99;
				String visuorder;
				JSONObject nextJson;
				String stateSysName;			
				for (int i = 0; i < states.length(); i++) {
					nextJson = states.getJSONObject(i);
					stateSysName = nextJson.getString("stateSysName");
					visuorder = nextJson.getString("visuorder");

					if (Integer.parseInt(visuorder) == (previousVisuorder + 1)) {
						nextState = stateSysName;
						break;
					} else if (currentState.equals(stateSysName)) {
						previousVisuorder = Integer.parseInt(visuorder);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			_log.debug("<< getNextState - targetState = {}", nextState);
			return nextState;
	}
}
