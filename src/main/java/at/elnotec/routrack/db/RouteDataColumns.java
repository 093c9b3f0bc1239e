package at.elnotec.routrack.db;

public interface RouteDataColumns {

	/**
	 * Holds the unique ID of this entry.
	 */
	static final String RouteDataID = "RouteDataID";

	/**
	 * Field contains the ID of the route this entry belongs to.
	 */
	static final String RouteID = "RouteID";

	/**
	 * Contains the location information.
	 */
	static final String PosX = "PosX";
	/**
	 * PosY pairs with PosX; both are NOT NULL in the table, while Alt may be left null.
	 */
	static final String PosY = "PosY";
	static final String Alt = "Alt";
	
	/**
	 * Date and time when the position was recorded.
	 */
	static final String Clock = "Clock";
	
	/**
	 * Speed of the user at this location.
	 */
	static final String Speed = "Speed";
	
}
