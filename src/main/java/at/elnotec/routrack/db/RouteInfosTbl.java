/*
 * Holds the SQL for the table of messages attached to positions. It has the same shape as
 * RouteData, but a required Msg text replaces Speed, and it is tied to Routes by RouteID.
 */
package at.elnotec.routrack.db;

public class RouteInfosTbl implements RouteInfosColumns {

	public static final String TABLE_NAME = "RouteInfos";
	
	public static final String SQL_CREATE = "CREATE TABLE "+TABLE_NAME+"("
		+ RouteInfoID + " INTEGER PRIMARY KEY,"
		+ RouteID + " INT NOT NULL,"
		+ PosX + " REAL NOT NULL,"
		+ PosY + " REAL NOT NULL,"
		+ Alt + " REAL,"
		+ Clock + " INT NOT NULL,"
		+ Msg + " TEXT NOT NULL,"
		
		//References to other tables.
		
		+ "FOREIGN KEY ( " + RouteID + ") REFERENCES " + RoutesTbl.TABLE_NAME + "( " + RoutesTbl.RouteID + " )"
		+ ")";
		
	public static final String SQL_DROP = "DROP TABLE IF EXISTS "+TABLE_NAME;
	
    public static final String STMT_DELETE_ROUTEINFOS = "DELETE FROM " + TABLE_NAME;
    
    /**
     * Binds RouteID, PosX, PosY, Alt, Clock and Msg at indices 1 to 6; of these, only Alt may be
     * null.
     */
    public static final String STMT_INSERT_ROUTEINFOS = "INSERT INTO "+TABLE_NAME
        +"("
        	+RouteID+","
        	+PosX+","
        	+PosY+","
        	+Alt+","
        	+Clock+","
        	+Msg
        +") VALUES (?,?,?,?,?,?)";
    
    public static final String[] ALL_COLUMNS = new String[] {
			RouteInfoID + " AS _id", RouteID, PosX, PosY, Alt, Clock, Msg
	};
}
