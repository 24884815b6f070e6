// Stand-in for the platform's cache factory: a temp file cache keeping the bytes in memory.
package kd.bos.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    private final MemoryTempFileCache tempFileCache = new MemoryTempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    /** Temp files kept in memory; the URL carries the id of the stored file. */
    public static class MemoryTempFileCache implements TempFileCache {
        private final Map<String, byte[]> files = new LinkedHashMap<>();

        public synchronized String saveAsUrl(String fileName, InputStream in, int timeout) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            try {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String id = UUID.randomUUID().toString();
            files.put(id, out.toByteArray());
            return "tempfile/download.do?id=" + id;
        }

        /** The bytes stored under the URL's id, or null. */
        public synchronized byte[] getBytes(String url) {
            return files.get(url.substring(url.indexOf("id=") + 3));
        }
    }
}
