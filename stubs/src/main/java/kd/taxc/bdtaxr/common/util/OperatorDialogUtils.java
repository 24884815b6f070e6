// Replacement for the tax base module's operation-log helper: writes a bdtaxr_operation_log row.
package kd.taxc.bdtaxr.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OperatorDialogUtils {

    public static void operateDialog(String taxName, String billFormId, String operateName, String description) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bdtaxr_operation_log");
        log.set("taxname", taxName);
        log.set("billformid", billFormId);
        log.set("opname", operateName);
        log.set("description", description);
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("optime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }
}
