// Replacement for the tax base module's SQL helper, running on the host's in-memory database.
package kd.taxc.bdtaxr.common.util.db;

import java.util.List;
import java.util.Map;

import kd.bos.host.Database;

public class DBUtils {
    public static final String DEFAULT_ROUTE = "taxc";

    /** Rows keyed by upper-case column label; the route is the one "taxc" database. */
    public static List<Map<String, Object>> query(String dbRoute, String sql) {
        return Database.query(sql);
    }

    public static List<Map<String, Object>> query(String sql) {
        return query(DEFAULT_ROUTE, sql);
    }

    public static long getLongId(String table) {
        return Database.newId();
    }

    /** Runs the statement once per parameter array; a duplicate key raises KDException "bos.sQLDuplicateKey". */
    public static void executeBatch(String dbRoute, String sql, List<Object[]> params) {
        Database.executeBatch(sql, params);
    }

    public static void executeBatch(String sql, List<Object[]> params) {
        executeBatch(DEFAULT_ROUTE, sql, params);
    }
}
