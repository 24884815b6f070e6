// Replacement for the tax base module's upgrade-service base: logging context and stack-trace text for upgrades.
package kd.taxc.bdtaxr.common.upgrade;

import java.io.PrintWriter;
import java.io.StringWriter;

import kd.bos.logging.Log;
import kd.bos.service.upgrade.IUpgradeService;

public abstract class AbstractUpgradeFormPlugin implements IUpgradeService {

    public static final String ERROR_INFO = "upgrade failed";

    /** Context text placed before log and error info (the subclass may set it while it works). */
    protected String currentData = "";

    protected abstract IUpgradeService getService();

    protected abstract Log getLogger();

    public String getStackTraceMessage(Exception e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
