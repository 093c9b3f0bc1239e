/*
 * Holds the SQL for the table that links a recorded statistic value to both a route and a Stats
 * entry, with one foreign key to each parent table.
 */
package at.elnotec.routrack.db;

/**
 * This holds the link between a stat and to what route it belongs.
 *
 */
public final class StatDataTbl implements StatDataColumns {
	
	public static final String TABLE_NAME = "StatData";
	
	public static final String SQL_CREATE = "CREATE TABLE "+TABLE_NAME+"("
		+ StatDataID + " INTEGER PRIMARY KEY,"
		+ RouteID + " INT NOT NULL,"
		+ StatID + " INT NOT NULL,"
		+ Val + " REAL NOT NULL,"

		+ "FOREIGN KEY ( " + RouteID + ") REFERENCES " + RoutesTbl.TABLE_NAME + "( " + RoutesTbl.RouteID + " ),"
		+ "FOREIGN KEY ( " + StatID + ") REFERENCES " + StatsTbl.TABLE_NAME + "( " + StatsTbl.StatID + " )"
		+ ")";
		
	public static final String SQL_DROP = "DROP TABLE IF EXISTS "+TABLE_NAME;
	                                          
    /**
     * With no WHERE clause, this removes every row.
     */
    public static final String STMT_DELETE_STATDATA = "DELETE FROM " + TABLE_NAME;
    
    /**
     * Binds RouteID, StatID and Val at indices 1 to 3; all three are NOT NULL.
     */
    public static final String STMT_INSERT_STATDATA = "INSERT INTO "+TABLE_NAME
        +"("
        	+RouteID+","
        	+StatID+","
        	+Val
        +") VALUES (?,?,?)";

    public static final String[] ALL_COLUMNS = new String[] {
        StatDataID + " AS _id", RouteID, StatID, Val
    };
}
