// Stand-in for the platform's log factory: info is printed only with -Dkd.log.info=true, errors go to stderr.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new SimpleLog(type.getSimpleName());
    }

    static String format(String format, Object... args) {
        if (format == null || args == null) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i = 0;
        int at;
        while (i < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[i++]);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }

    private static final class SimpleLog implements Log {
        private final String name;

        SimpleLog(String name) {
            this.name = name;
        }

        private void print(String level, String msg, Throwable t) {
            // This stub prints nothing at INFO unless the system property kd.log.info is true, and
            // it sends every message to standard error. The platform's logger instead writes at
            // the levels and to the outputs set in its logging configuration.
            if ("INFO".equals(level) && !Boolean.getBoolean("kd.log.info")) {
                return;
            }
            System.err.println(level + " " + name + ": " + msg);
            if (t != null) {
                t.printStackTrace();
            }
        }

        public void info(String msg) {
            print("INFO", msg, null);
        }

        public void info(String format, Object... args) {
            print("INFO", format(format, args), null);
        }

        public void error(String msg) {
            print("ERROR", msg, null);
        }

        public void error(String msg, Throwable t) {
            print("ERROR", msg, t);
        }

        public void error(String format, Object... args) {
            Throwable t = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
                    ? (Throwable) args[args.length - 1] : null;
            print("ERROR", format(format, args), t);
        }

        public void error(Throwable t) {
            print("ERROR", String.valueOf(t), t);
        }
    }
}
