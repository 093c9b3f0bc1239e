/*
 * Holds the SQL for the table of statistic descriptions whose StatID the StatData rows reference.
 */
package at.elnotec.routrack.db;

/**
 * Definition of the Stats table.
 *
 */
public final class StatsTbl implements StatsColumns {
	
	public static final String TABLE_NAME = "Stats";
	
	public static final String SQL_CREATE = "CREATE TABLE "+TABLE_NAME+"("
		+ StatID + " INTEGER PRIMARY KEY,"
		+ Descr + " TEXT NOT NULL"
		+ ")";
		
	public static final String SQL_DROP = "DROP TABLE IF EXISTS "+TABLE_NAME;
	                                          
    public static final String STMT_DELETE_STATS = "DELETE FROM " + TABLE_NAME;
    
    public static final String STMT_INSERT_STATS = "INSERT INTO "+TABLE_NAME
        +"("
        	+Descr
        +") VALUES (?)";

    /**
     * The key is selected under the alias _id, so readers find it by that name rather than by
     * StatID.
     */
    public static final String[] ALL_COLUMNS = new String[] {
        StatID + " AS _id", Descr
    };
}
