/*
 * Holds the SQL for the table of recorded positions, each tied by its RouteID to a row of the
 * Routes table.
 */
package at.elnotec.routrack.db;

/**
 * Table holds all location data which characterizes a route.
 *
 */
public final class RouteDataTbl implements RouteDataColumns {
	
	public static final String TABLE_NAME = "RouteData";
	
	/**
	 * PosX, PosY and Clock are NOT NULL, while Alt and Speed may be null.
	 */
	public static final String SQL_CREATE = "CREATE TABLE "+TABLE_NAME+"("
		+ RouteDataID + " INTEGER PRIMARY KEY,"
		+ RouteID + " INT NOT NULL,"
		+ PosX + " REAL NOT NULL,"
		+ PosY + " REAL NOT NULL," 
		+ Alt + " REAL,"
		+ Clock + " INT NOT NULL,"
		+ Speed + " REAL,"
		
		//References to other tables.
		
		+ "FOREIGN KEY ( " + RouteID + ") REFERENCES " + RoutesTbl.TABLE_NAME + "( " + RoutesTbl.RouteID + " )"
		+ ")";
		
	public static final String SQL_DROP = "DROP TABLE IF EXISTS "+TABLE_NAME;
	                                          
    public static final String STMT_DELETE_ROUTEDATA = "DELETE FROM " + TABLE_NAME;
    
    /**
     * Binds RouteID, PosX, PosY, Alt, Clock and Speed at indices 1 to 6, and leaves RouteDataID
     * for the database to assign.
     */
    public static final String STMT_INSERT_ROUTEDATA = "INSERT INTO "+TABLE_NAME
        +"("
        	+RouteID+","
        	+PosX+","
        	+PosY+","
        	+Alt+","
        	+Clock+","
        	+Speed
        +") VALUES (?,?,?,?,?,?)";

    public static final String[] ALL_COLUMNS = new String[] {
        RouteDataID + " AS _id", RouteID, PosX, PosY, Alt, Clock, Speed
    };
}
