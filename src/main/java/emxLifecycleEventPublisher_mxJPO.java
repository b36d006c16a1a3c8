/*
 * Turns a transaction history string into lifecycle event messages. sendLifecycleEvents passes the
 * history to parseHistory, which reduces it to a map from object id to event tokens, either
 * "created" or "StatusChanged|<state>". That map goes to sendEvents, which publishes one
 * MessageConnector message per token. The parseOnly field, read from the optional second argument,
 * makes sendEvents skip opening objects and sending, leaving only parsing and logging. CPU and
 * elapsed time of the whole run are logged at debug level.
 */
import com.dassault_systemes.lifecycle.utils.TransactionTriggerUtil;
import com.dassault_systemes.message.MessageConnector;
import com.matrixone.apps.common.util.ComponentsUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonObject;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * emxLifecycleEventPublisher_mxJPO
 */
public class emxLifecycleEventPublisher_mxJPO {

	private static final XLogger _log = XLoggerFactory.getXLogger(emxLifecycleEventPublisher_mxJPO.class);
	private static final String CREATE = "create";
	private static final String PROMOTE = "promote";
	private static final String CREATED = "created";
	private static final String CHANGENAME = "change name";
	private static final String STATUS_CHANGED = "StatusChanged";
	private static final String STATE = "State";
	private static final String ATTYPE = "@type";
	private static final String XSSTRING = "xs:String";
	private static final String VALUE = "Value";
	private static final String NEWLINE = "\n";
	private static final String DOUBLESPACE = "  ";
	private static final String STATECOLON = "state: ";
	private static final String FROMCOLON = "from: ";
	private static final String NAME = "name: ";
	private static final String WAS = "was: ";
	private static final String MAJORREVISIONED = "majorrevisioned";
	private static final String REVISION = "revision";

	// Stats
	private ThreadMXBean myThreadManagement = null;
	
	// Parse History Only!
	boolean parseOnly = false;
	
	
	/**
	 * Constructor
	 *
	 * @param ctx - the eMatrix <code>Context</code> object
	 * @param args  - not used
	 * @throws Exception if the operation fails
	 */
	public emxLifecycleEventPublisher_mxJPO(Context ctx, String[] args) throws Exception {
	}

	/**
	 * Main entry point, not supported on this program
	 *
	 * @param context
	 * @param args
	 * @throws Exception always
	 */
	public int mxMain(Context context, String[] args) throws Exception {
		// Always throws, with the message looked up for the context locale.
		throw new Exception(ComponentsUtil.i18nStringNow("emxComponents.Generic.MethodOnCommonFile", context.getLocale().getLanguage()));
	}

	/**
	 * Send Lifecycle Events to Messaging topic
	 *
	 * @param context
	 * @param args  0 = transaction history, 1 = (optional) parse only flag
	 * @throws Exception if the operation fails
	 */
	public void sendLifecycleEvents(Context context, String[] args) throws Exception {
		_log.debug("#################################################");
		_log.debug("***********sendLifecycleEvents***********");
		// start stats
		myThreadManagement = ManagementFactory.getThreadMXBean();
		
		// args[0] must exist; a null or empty history skips parsing and sending. parseOnly is only
		// assigned when a second argument is given; otherwise it keeps its current value, which
		// starts as false.
		String transactionHistory = args[0];
		if (args.length > 1) {
			// Boolean.parseBoolean yields true only for "true" in any letter case.
			parseOnly = Boolean.parseBoolean(args[1]);
		}
		if (UIUtil.isNotNullAndNotEmpty(transactionHistory)) {
			
			// CPU time from the MX bean is in nanoseconds, elapsed time in milliseconds.
			long t1 = myThreadManagement.getCurrentThreadCpuTime();
			long te1 = System.currentTimeMillis();
			sendEvents(context,parseHistory(context, transactionHistory));
			long t2 = myThreadManagement.getCurrentThreadCpuTime();
			long te2 = System.currentTimeMillis();
			_log.debug("------Total cpu consumption : {}", t2 - t1);
			_log.debug("------Total elapse consumption : {}", te2 - te1);
		}
		_log.debug("#################################################");
	}

	HashMap<String, StringList> parseHistory(Context context, String transactionHistory) throws Exception {

		_log.debug("Transaction History = {}", transactionHistory);
		HashMap<String, StringList> parsedHistory = new HashMap<String, StringList>();
		HashMap<String, String> transHist = TransactionTriggerUtil.parseHistory(context, transactionHistory);
		
		// A null key in the parsed history makes the whole history be ignored, so an empty map is
		// returned and no events are sent.
		if (!transHist.containsKey(null)) {
			String objId = null;
			for (String key : transHist.keySet()) {
				String value = transHist.get(key);
				if ( value == null )
				{
					continue;
				}
				
				// Only keys whose second underscore-separated part is "businessobject" are
				// handled, with the first part taken as the object id; other keys are skipped.
				String[] parts = key.split("_");
				if ("businessobject".equals(parts[1])) {
					objId = parts[0];
					// split the history string to only include the events for this object ID
					StringList histEvents = new StringList(value.split("[|]"));
					
					// Reset per object, so a change name entry is only examined after this
					// object's own create entry added "created".
					boolean hasCreateEvent = false;
					for (Iterator<String> histIt = histEvents.iterator(); histIt.hasNext();) {
						String historyEntry = histIt.next();
						_log.debug("historyEntry = {}", historyEntry);
						// The event name is the text before the first underscore; the remaining
						// parts hold the details parsed below.
						String[] historyEntryParts = historyEntry.split("[_]");
						String theEvent = historyEntryParts[0];
						_log.debug("event type = {}", theEvent);
						if (theEvent.equals(CREATE)) {
							// A create carrying "majorrevisioned" ends the loop over this object's
							// entries, so nothing after it is recorded for the object; entries
							// already recorded stay.
							if (!historyEntry.contains(MAJORREVISIONED)) {
								// capture the FROM Object id
								int fromObjIdPos = historyEntry.lastIndexOf(FROMCOLON);
								// The from object id is only measured and logged; it does not
								// affect the events recorded.
								int fromObjLength = 0;
								if (fromObjIdPos > 0) {
									int newlinePos = historyEntry.indexOf(NEWLINE, fromObjIdPos);
									String fromObjectId = historyEntry.substring(fromObjIdPos + FROMCOLON.length(), newlinePos);
									if (fromObjectId != null) {
										String fromObjectIdTrim = fromObjectId.trim();
										fromObjLength = fromObjectIdTrim.length();
										_log.debug("fromObject = {}", fromObjectIdTrim);
									}
								}
								_log.debug("fromObjectLength = {}", fromObjLength);
								StringList obEvents = null;
		
								if (!parsedHistory.containsKey(objId)) {
									obEvents = new StringList();
									parsedHistory.put(objId, obEvents);
								}
								if (obEvents == null) {
									obEvents = parsedHistory.get(objId);
		
								}
								// "created" is recorded at most once per object, even when several
								// create entries occur.
								if (!obEvents.contains(CREATED)) {
									obEvents.add(CREATED);
									hasCreateEvent = true;
								}
							} else {
								_log.debug("This is a MAJOR REVISE, ignoring this object");
								break;
							}
		
						} else if (theEvent.equals(PROMOTE)) {
		
							if (!parsedHistory.containsKey(objId)) {
								parsedHistory.put(objId, new StringList());
							}
							StringList promoteEvents = parsedHistory.get(objId);
		
							// try to get the new state
							String state = null;
		
							// A state is only recorded when the entry splits into exactly three
							// parts. The text after "state: " is cut at the first newline or
							// double space, so "state: Released  user: x" gives "Released".
							if (historyEntryParts.length == 3) {
								state = historyEntryParts[2];
								_log.debug("history entry [2] = {}", state);
		
								// take the text after "state: ", up to a newline or double space
		
								int stPos = state.indexOf(STATECOLON);
								state = state.substring(stPos + STATECOLON.length());
								int newLine = state.indexOf(NEWLINE);
								if (newLine > 0) {
									state = state.substring(0, newLine);
								}
								int doubleSpace = state.indexOf(DOUBLESPACE);
								if (doubleSpace > 0) {
									state = state.substring(0, doubleSpace);
								}
		
								_log.debug("final state string = {}", state);
							}
							if (state != null) {
								// Each distinct state is recorded once, in the order first seen,
								// so several promotions in one transaction give several
								// StatusChanged events.
								if (!promoteEvents.contains(STATUS_CHANGED + "|" + state)) {
									promoteEvents.add(STATUS_CHANGED + "|" + state);
								}
							}
		
						} else if (theEvent.equals(CHANGENAME)) {
		
							// change name
							// name: <new name> was: <old name> revision: ...
		
							if ( hasCreateEvent ) {
								
							
							_log.debug("Processing change name event");
		
							// The new name lies between "name: " and "was: ", and the old name
							// between "was: " and the next "revision". An entry like "name: A was:
							// A revision: 1" has equal names, which is read as a minor revision.
							// The created token is then dropped, and the object is removed if no
							// events remain.
							int namePos = historyEntry.indexOf(NAME) + NAME.length();
							int wasPos = historyEntry.indexOf(WAS, namePos);
							String newName = historyEntry.substring(namePos, wasPos).trim();
		
							int revPos = historyEntry.indexOf(REVISION, wasPos);
							String oldName = historyEntry.substring(wasPos + WAS.length(), revPos).trim();
		
							_log.debug("newName = {}", newName);
							_log.debug("oldName = {}", oldName);
		
							if (newName.equals(oldName)) {
								StringList obEvents = parsedHistory.get(objId);
								if (obEvents.contains(CREATED)) {
									_log.debug("Names match, this appears to be a minorrevision operation, so removing created event from list");
									obEvents.remove(CREATED);
									if (obEvents.isEmpty()) {
										parsedHistory.remove(objId);
									}
								}
							}
							}
		
						}
		
					}
				}
				
			}
		}
		
		return parsedHistory;
	
	}

	/**
	 * MYAPPS_URL is used as event source, subject source and the remaining source arguments of
	 * every message. Objects are processed in map order; a FrameworkException is logged and
	 * rethrown, so objects not yet reached get no events.
	 */
	void sendEvents(Context context, HashMap<String, StringList> parsedHistory) throws Exception{
		String myAppsUrl = PropertyUtil.getEnvironmentProperty(context, "MYAPPS_URL");
		_log.debug("eventSource = {}", myAppsUrl);
		_log.debug("subjectSource = {}", myAppsUrl);

		_log.debug("#objects to send events for = {}", parsedHistory.keySet().size());
		// go through the parsed history list and call the message bean for each object ID + event
		
		String objId;
		for (Iterator<String> objIt = parsedHistory.keySet().iterator(); objIt.hasNext();) {			
			objId = objIt.next();
			StringList evtTypeList;
			if ((evtTypeList = parsedHistory.get(objId)) != null) {				
				try {
					_log.debug("subjectBO ID = {}", objId);
					BusinessObject subjectBO = new BusinessObject(objId);
					// In parse-only mode the object is never opened or closed and no message is
					// sent, but the tokens are still walked and logged.
					if (!parseOnly)
					subjectBO.open(context);
					for (Iterator<String> evtIt = evtTypeList.iterator(); evtIt.hasNext();) {
						String evType = evtIt.next();
						_log.debug("eventString = {}", evType);

						if (evType.startsWith(CREATED)) {
							_log.debug("eventType = {}", CREATED);
							if (!parseOnly)
							MessageConnector.sendEventMessage(context, "Created", myAppsUrl, subjectBO, myAppsUrl);
							
						} else if (evType.startsWith(STATUS_CHANGED)) {
							// parseHistory already split entries on "|", so the state itself has
							// no "|" and eventParts[1] is the whole state. It goes into the
							// message as an xs:String value with the predicate "State".
							String[] eventParts = evType.split("\\|");
							// add the state object
							JsonObject objectMap = Json.createObjectBuilder().add(ATTYPE, XSSTRING).add(VALUE, eventParts[1]).build();

							_log.debug("eventType = {}", STATUS_CHANGED);
							_log.debug("objectMap = {}", objectMap);
							_log.debug("predicate = {}", STATE);
							if (!parseOnly)
							MessageConnector.sendEventMessage(context, STATUS_CHANGED, myAppsUrl, subjectBO, myAppsUrl, objectMap, myAppsUrl, STATE);
						}

					}
					if (!parseOnly)
					subjectBO.close(context);

				} catch (FrameworkException e) {
					_log.error("***ERROR: failed to sendEventMessage");
					throw e;
				}
			}
		}
	}
}
