// Stand-in for the platform's database access: every route is the one in-memory database.
package kd.bos.db;

import kd.bos.host.Database;

public class DB {

    public static boolean exitsTable(DBRoute route, String tableName) {
        return Database.tableExists(tableName);
    }
}
