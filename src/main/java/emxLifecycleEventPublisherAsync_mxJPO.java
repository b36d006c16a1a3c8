/*
 * Starts lifecycle event processing on a background thread so the calling trigger can return at
 * once. sendLifecycleEvents takes a frame context named after itself and submits a
 * LifecycleEventProcessingRunnable carrying the raw arguments to a fresh single-thread executor.
 * It then shuts the executor down, which lets the submitted task run to completion but does not
 * wait for it. Setup failures are logged and printed, never thrown, and the executor is still shut
 * down.
 */
import com.dassault_systemes.lifecycle.utils.LifecycleEventProcessingRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * emxLifecycleEventPublisherAsync_mxJPO
 */
public class emxLifecycleEventPublisherAsync_mxJPO {

	private static final XLogger _log = XLoggerFactory.getXLogger("LifecycleEventProcessing");
	/**
	 * Constructor
	 *
	 * @param context - the eMatrix <code>Context</code> object
	 * @param args - not used
	 * @throws Exception if the operation fails
	 */
	public emxLifecycleEventPublisherAsync_mxJPO(Context context, String[] args) throws Exception {
	}

	 public void sendLifecycleEvents(Context context, String[] args) {
			_log.entry(getClass().getName(), "emxLifecycleEventPublisherAsync_mxJPO::sendLifecycleEvents");
	        ExecutorService pool = null;
	        try {
	            _log.info("===========> sendLifecycleEvents Starting Thread");
	            Context ctx = context.getFrameContext("sendLifecycleEvents"); 
	            
	            pool = Executors.newSingleThreadExecutor();
	            pool.submit(new LifecycleEventProcessingRunnable(ctx, args));
	            pool.shutdown();

	            _log.info("<=========== sendLifecycleEvents End");

	        } catch (Exception e) {
                _log.info("ERROR => Exception in emxLifecycleEventPublisherAsync_mxJPO::sendLifecycleEvents");
                _log.throwing(e);
                e.printStackTrace();
                if (pool != null) {
                    pool.shutdown();
                }
	
	        }
	        
			_log.exit();
	    }
}
