/*
 * Shared constants: a log tag, preference names and keys, update intervals in milliseconds, a
 * connection-failure request code and broadcast action strings.
 */
package elbeTia;

public class Variables {


	public static final String APPTAG = "SPOTLINKER";
	public static final String SHARED_PREFERENCES = "SHARED_PREFERENCES";

	public static final String KEY_UPDATES_REQUESTED = "KEY_UPDATES_REQUESTED";
	
	/* Set the update interval	*/
	public static final int MILLISECONDS_PER_SECOND = 1000;

	public static final int UPDATE_INTERVAL_IN_SECONDS = 5;

	/**
	 * Computed at compile time as 1000 × 5 = 5000 ms; the int product is widened to long.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND 
	          * UPDATE_INTERVAL_IN_SECONDS;

	/* Set the fastest update interval*/
	public static final int FAST_CEILING_IN_SECONDS = 1;
	/**
	 * The fastest interval is 1000 × 1 = 1000 ms, a fifth of the regular one.
	 */
	public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
	    MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	
	/*
	 * Broadcast receiver constants
	 */
	  
	  public static String NEW_UPDATE = "com.example.locationgoogleservices_new_update";

	  public static String ERROR = "com.example.locationgoogleservices_error";

}
