/*
 * Posts a JSON notification about an object event to a notification service located through the
 * environment. sendNotif resolves the service base URL with get3DNotificationsURL and points the
 * shared NotifConf at its "/api/notify" endpoint. Only when the event argument is "MajorRevision"
 * does it first copy the object's subscriptions to the newest major revision. It then builds the
 * message from the raw arguments with ENO3DNotificationJSON and sends it only when a message was
 * produced. Every exception inside sendNotif is printed and swallowed, so the calling trigger
 * never sees a failure.
 */
import com.dassault_systemes.i3dx.appsservices.notifications.nomatrix.NotifConf;
import com.dassault_systemes.i3dx.appsservices.notifications.nomatrix.NotificationBasicUtil;
import com.dassault_systemes.lifecycle.utils.ENO3DNotificationJSON;
import com.matrixone.apps.common.util.SubscriptionUtil;
import com.matrixone.apps.domain.DomainObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.json.JsonObject;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * emxENO3DNotification_mxJPO
 */
public class emxENO3DNotification_mxJPO {

	private static final XLogger _log = XLoggerFactory.getXLogger(emxENO3DNotification_mxJPO.class);
	/**
	 * Set on each sendNotif call from NotifConf.getInstance(), then initialised with the endpoint
	 * and a value of 10000 before any message is sent.
	 */
	NotifConf notifConf = null;
	/**
	 * Constructor
	 *
	 * @param context - the eMatrix <code>Context</code> object
	 * @param args - not used
	 * @throws Exception if the operation fails
	 */
	public emxENO3DNotification_mxJPO(Context context, String[] args) throws Exception {
		System.out.println("in emxENO3DNotification_mxJPO constructor");
	}

	/**
	 * Send a 3D notification for the given object; on a major revision the
	 * subscriptions are copied to the latest major revision first
	 *
	 * @param context
	 * @param args   args [0] = object id, args [1] = event
	 * @throws Exception if the operation fails
	 */
	public void sendNotif(Context context, String[] args) throws Exception {
		try {
			System.out.println("=========================");
			for ( int i=0;i<args.length;i++ ) {
				System.out.println( i+":"+args[i]);
			}
			System.out.println("=========================");
			
			String notificationUrl = get3DNotificationsURL() + "/api/notify";
			System.out.println("notificationUrl:"+notificationUrl);
			notifConf=NotifConf.getInstance();
			notifConf.init(notificationUrl,10000);
				
			String subscriptionsType = "eno3dnotification.subscriptions";
			// With only the object id, nothing is built or sent; both the id in args[0] and the
			// event in args[1] are needed.
			if (args.length>1) {
				if (args[1].equals("MajorRevision") ) {
					System.out.println("=============BEGIN COPY SUBSCRIPTIONS===========");
					try {
			            
		            	String objectId = args[0];
		                
		                DomainObject dObj = new DomainObject(objectId);
		                dObj.open(context);
		                
		                //get the latest major revision
		                BusinessObjectList revisions = dObj.getMajorRevisions(context);
		                // The last entry of the major revision list is taken as the newest
		                // revision, and subscriptions are propagated from the triggering object to
		                // it.
		                BusinessObject bo = revisions.elementAt(revisions.size()-1);
		                String sNextRevisionId = bo.getObjectId(context);
		                
		                //copy the subscriptions.
		                SubscriptionUtil.propagateObjectSubscriptionsOnRevise(context, objectId, sNextRevisionId, dObj.getTypeName());
		                dObj.close(context);
		                System.out.println("Copy done.");
		            
			        }
					
					catch (Exception e) {
						// A failed copy is only printed; the notification below is still built and
						// sent.
						System.out.println("ERROR: Failed to copy subscriptions");
						e.printStackTrace();
					}
			        System.out.println("=============END COPY SUBSCRIPTIONS===========");
				}
				
				ENO3DNotificationJSON enojson = new ENO3DNotificationJSON(context,args,subscriptionsType,"ENOLCMI_AP");
				
				_log.debug("emxENO3DNotification url  = {}", notificationUrl);
				
				JsonObject objMessage = enojson.getJSONObject();
				// A null message is treated as nothing to send and is only reported on the
				// console.
				if ( objMessage != null ) {
				System.out.println("JSON:"+ objMessage.toString());	
				_log.debug("emxENO3DNotification json  = {}", objMessage.toString());
					//provide the json to 3dnotifications backend
					
					try {
						System.out.println("Sending notification.");
						NotificationBasicUtil.sendNotification(notifConf, objMessage.toString());
	
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					System.out.println("getJSONObject returned NULL, maybe no subscribers");
				}
				
			}		

		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void dumpVars(Map<String, ?> map) {
		List<String> sorted = new ArrayList<>(map.keySet());
		Collections.sort(sorted);
		for (String varName : sorted) {
			System.out.println( varName + " : " + map.get(varName));
		}
	}
	
	private String get3DNotificationsURL() throws Exception {

        // NOTIFICATION_URL is used when set and non-empty. Otherwise MYAPPS_URL is rewritten:
        // every "apps" becomes "intf", every "enovia" is removed, and anything from the first
        // ":443/" on is dropped. For example, "a-apps:443/enovia" becomes "a-intf:443/" and then
        // "a-intf". If MYAPPS_URL is unset, the rewrite throws, which sendNotif catches.
        String url = System.getenv("NOTIFICATION_URL");
	        if (url == null || "".equals(url)) {
	            // derive the notification host from the apps url

	            String intfHost = System.getenv("MYAPPS_URL").replace("apps",
	                                                                  "intf");
	            intfHost = intfHost.replace("enovia", "");
	           
	            if (intfHost.contains(":443/") ) {
	                url = intfHost.split(":443/")[0];
	            } else {
	                url = intfHost;
	            }
	            
		}
		
		return url;

	}
}
