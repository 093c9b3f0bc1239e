package at.elnotec.routrack.db;

/**
 * This holds the link between a stat and to what route it belongs.
 *
 */
public interface StatDataColumns {

	/**
	 * This field holds the ID of the StatData entry.
	 */
	static final String StatDataID = "StatDataID";

	/**
	 * Field contains the ID of the route this entry belongs to.
	 */
	static final String RouteID = "RouteID";
	
	/**
	 * Field contains the ID of the stat.
	 */
	static final String StatID = "StatID";
	
	/**
	 * Value of the (recorded) statistic.
	 */
	static final String Val = "Val";
	
}
