package at.elnotec.routrack.db;

/**
 * Mirrors RouteDataColumns but carries a required text message instead of speed; Alt is the only
 * nullable value.
 */
public interface RouteInfosColumns {

	/**
	 * Holds the unique ID of this entry.
	 */
	static final String RouteInfoID = "RouteInfoID";

	/**
	 * Field contains the ID of the route this entry belongs to.
	 */
	static final String RouteID = "RouteID";

	/**
	 * Contains the location information.
	 */
	static final String PosX = "PosX";
	static final String PosY = "PosY";
	static final String Alt = "Alt";
	
	/**
	 * Date and time when the position was recorded.
	 */
	static final String Clock = "Clock";
	
	/**
	 * Information to be associated with the location.
	 */
	static final String Msg = "Msg";
	
}
