// Replacement for the tax base module's accrual-list query service (a dispatch target): reads bdtaxr_accrual_listing rows.
package kd.taxc.bdtaxr.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.StoreRows;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class AccrualListQueryService {

    public static final String ENTITY = "bdtaxr_accrual_listing";
    static final String FIELDS = "id,billno,org,month,category,billstatus,taxsystem,taxareagroup,taxtype,taxcatetory,accountsettype,skssqq,skssqz";

    /** Accrual rows of the orgs and categories (all when null) for the month of the date. */
    public List<Map<String, Object>> query(List<Long> orgIds, List<String> categories, Date date) {
        QFilter filter = new QFilter("org", "in", StoreRows.toLongs(orgIds));
        if (categories != null) {
            filter.and("category", "in", categories);
        }
        return run(filter, date);
    }

    /** Accrual rows for each (category, taxtype, org) pair of the list, for the month of the date. */
    public List<Map<String, Object>> queryTaxableList(List<Map<String, Object>> categoryOrgList, Date date) {
        List<Map<String, Object>> result = new ArrayList<>();
        if (categoryOrgList == null) {
            return result;
        }
        for (Map<String, Object> pair : categoryOrgList) {
            QFilter filter = new QFilter("org", "=", StoreRows.toLong(pair.get("org")))
                    .and("category", "=", String.valueOf(pair.get("category")));
            if (pair.get("taxtype") != null) {
                filter.and("taxtype", "=", StoreRows.toLong(pair.get("taxtype")));
            }
            result.addAll(run(filter, date));
        }
        return result;
    }

    private List<Map<String, Object>> run(QFilter filter, Date date) {
        if (date != null) {
            filter.and("month", "=", DateUtils.getFirstDateOfMonth(date));
        }
        return StoreRows.toMaps(QueryServiceHelper.query(ENTITY, FIELDS, filter.toArray()), FIELDS);
    }
}
