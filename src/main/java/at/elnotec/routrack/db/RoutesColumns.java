package at.elnotec.routrack.db;

/**
 * RouteID here is the key that the other tables' RouteID columns reference.
 */
public interface RoutesColumns {

	/**
	 * Holds the unique ID of the route (identifies it).
	 */
	static final String RouteID = "RouteID";
	
	/**
	 * Holds the description (a TEXT for a route).
	 */
	static final String Descr = "Descr";
	
	/**
	 * Date and time of route recording.
	 */
	static final String Date = "Date";
	
}
