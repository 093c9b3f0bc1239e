/*
 * Holds the SQL for the parent table whose RouteID the RouteData, RouteInfos and StatData tables
 * reference.
 */
package at.elnotec.routrack.db;

public final class RoutesTbl implements RoutesColumns {
	
	public static final String TABLE_NAME = "Routes";
	
	public static final String SQL_CREATE = "CREATE TABLE "+TABLE_NAME+"("
		+ RouteID + " INTEGER PRIMARY KEY,"
		+ Descr + " TEXT NOT NULL,"
		+ Date + " INT NOT NULL"
		+ ")";
		
	public static final String SQL_DROP = "DROP TABLE IF EXISTS "+TABLE_NAME;
	                                          
    public static final String STMT_DELETE = "DELETE FROM " + TABLE_NAME;
    /**
     * Only Descr and Date are bound, at indices 1 and 2; RouteID is left for the database to
     * assign.
     */
    public static final String STMT_INSERT = "INSERT INTO "+TABLE_NAME
        +"("
        	+Descr+","
        	+Date
        +") VALUES (?,?)";

    public static final String[] ALL_COLUMNS = new String[] {
        RouteID + " AS _id", Descr, Date
    };
}
