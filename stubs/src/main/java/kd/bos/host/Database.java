// Stand-in for the platform's SQL database: one in-memory H2 database built from every ddl/*.sql on the class path.
package kd.bos.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/** Row maps use the upper-case column labels. A duplicate key raises KDException "bos.sQLDuplicateKey". */
public class Database {

    /**
     * The data lives only in this process's memory: DB_CLOSE_DELAY=-1 keeps it while the JVM runs,
     * and it is gone when the process ends, unlike a server database.
     */
    private static final String URL = "jdbc:h2:mem:taxc;DB_CLOSE_DELAY=-1;MODE=MySQL";
    private static Connection connection;

    private static Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(URL);
            runDdl();
        }
        return connection;
    }

    public static synchronized List<Map<String, Object>> query(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public static synchronized int execute(String sql, Object... params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public static synchronized void executeBatch(String sql, List<Object[]> params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (Object[] row : params) {
                bind(ps, row);
                ps.addBatch();
            }
            ps.executeBatch();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    public static long newId() {
        return Store.newId();
    }

    public static boolean tableExists(String table) {
        return !query("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_NAME) = UPPER(?)", table).isEmpty();
    }

    /** Drops everything and runs the DDL again. */
    public static synchronized void reset() {
        try (Statement st = connection().createStatement()) {
            st.execute("DROP ALL OBJECTS");
            runDdl();
        } catch (SQLException e) {
            throw error(e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object p = params[i];
            ps.setObject(i + 1, p instanceof Date && !(p instanceof java.sql.Date || p instanceof Timestamp)
                    ? new Timestamp(((Date) p).getTime()) : p);
        }
    }

    private static KDException error(SQLException e) {
        for (Throwable t = e; t != null; t = t.getCause() != null ? t.getCause()
                : t instanceof SQLException ? ((SQLException) t).getNextException() : null) {
            if (t instanceof SQLException && "23505".equals(((SQLException) t).getSQLState())) {
                return new KDException(e, new ErrorCode("bos.sQLDuplicateKey", "duplicate key: %s"), e.getMessage());
            }
        }
        return new KDException(e, new ErrorCode("bos.sQLException", "SQL error: %s"), e.getMessage());
    }

    /** Runs every ddl/*.sql of the class path (directories and jars), in file-name order. */
    private static void runDdl() throws SQLException {
        Map<String, String> scripts = new TreeMap<>();
        try {
            Enumeration<URL> dirs = Database.class.getClassLoader().getResources("ddl");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles((d, n) -> n.endsWith(".sql"));
                    for (File f : files == null ? new File[0] : files) {
                        scripts.put(f.getName(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        JarEntry entry = en.nextElement();
                        if (entry.getName().startsWith("ddl/") && entry.getName().endsWith(".sql")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                scripts.put(entry.getName().substring(4), read(in));
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot read ddl", e);
        }
        try (Statement st = connection.createStatement()) {
            for (String script : scripts.values()) {
                for (String sql : script.replaceAll("(?m)^\\s*--.*$", "").split(";")) {
                    if (!sql.trim().isEmpty()) {
                        st.execute(sql);
                    }
                }
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
