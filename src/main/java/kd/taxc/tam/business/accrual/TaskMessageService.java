/*
 * Turns accrual rows into sub-task maps that run SingleAccrualTask for one tax org each, appending
 * them to the caller's list with the category, org, tax attributes and period dates as business
 * parameters.
 */
package kd.taxc.tam.business.accrual;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.enums.AccrualListEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class TaskMessageService {

    /**
     * A null or empty accrualList adds nothing. Otherwise subTasks is mutated in place, and one
     * map is appended per row in the row order.
     */
    public void build(AccrualListEnum accrualCateGory,List<Map<String, Object>> accrualList,Date executeTime,List<Map<String, Object>> subTasks,long userId) {
        if (accrualList != null && accrualList.size() > 0) {
            for (Map<String, Object> accrual : accrualList) {
                Map<String, Object> subTask = new HashMap<>();
                subTask.put("operater", userId);
                subTask.put("taskClassName", "kd.taxc.bdtaxr.business.task.SingleAccrualTask");
                subTask.put("appid", "bdtaxr");
                subTask.put("taskdefineId", "3DGFNTJWS0+6");
                Object org = accrual.get("org");
                subTask.put("taxorg", org);
                subTask.put("taskName", "SingleAccrualTask");
                Map<String, Object> businessParams = new HashMap<>();
                businessParams.put("category", accrualCateGory.getCategory());
                businessParams.put("appid", accrualCateGory.getAppId());
                businessParams.put("datatype", "schedule");
                // The org must be non-null here, since toString on null throws
                // NullPointerException; BatchAccrualTask only passes rows whose org is set.
                businessParams.put("orgid", org.toString());
                businessParams.put("taxsystem", accrual.get("taxsystem"));
                businessParams.put("taxareagroup", accrual.get("taxareagroup"));
                businessParams.put("taxcatetory", accrual.get("taxcatetory"));
                businessParams.put("accountsettype", accrual.get("accountsettype"));
                businessParams.put("executetime", DateUtils.format(executeTime));
                // The tax period start and end are read from skssqq and skssqz and must be Date
                // values when present; an absent value yields null instead of a formatted string.
                businessParams.put("startdate", accrual.get("skssqq") != null ? DateUtils.format((Date) accrual.get("skssqq")) : null);
                businessParams.put("enddate", accrual.get("skssqz") != null ? DateUtils.format((Date) accrual.get("skssqz")) : null);
                subTask.put("businessParams", businessParams);
                subTasks.add(subTask);
            }
        }
    }
}
