package at.elnotec.routrack.db;

/**
 * These are the definitions of the columns defined by the Stats table. Define a column
 * as a String constant.
 *
 */
public interface StatsColumns {

	/**
	 * Holds the unique ID of the statistic.
	 */
	static final String StatID = "StatID";
	
	/**
	 * Verbose description of what we are recording here.
	 */
	static final String Descr = "Descr";
	
}
