// Replacement for the tax base module's taxable-list service (a dispatch target): reads bdtaxr_taxable_listing rows.
package kd.taxc.bdtaxr.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.helper.StoreRows;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class TaxableListService {

    public static final String ENTITY = "bdtaxr_taxable_listing";
    static final String FIELDS = "id,org,month,skssqq,skssqz,sbbcategory,dgcategory,declarestatus,draftstatus,paystatus,"
            + "taxcatetory,taxauthority,taxationsys,taxareagroup,templatetype,templateid,sbbno,draftno,deadline,modifytime";

    /** Listing rows of the orgs for the month of executeTime; mode 1 = drafts of dgCategories, 2 = declarations of sbbCategories. */
    public List<Map<String, Object>> queryTimely(List<Long> orgIds, List<String> sbbCategories, List<String> dgCategories,
                                                 Date executeTime, int mode) {
        QFilter filter = new QFilter("org", "in", StoreRows.toLongs(orgIds));
        if (executeTime != null) {
            filter.and("month", "=", DateUtils.getFirstDateOfMonth(executeTime));
        }
        if (mode == 1 && dgCategories != null) {
            filter.and("dgcategory", "in", dgCategories);
        } else if (mode == 2 && sbbCategories != null) {
            filter.and("sbbcategory", "in", sbbCategories);
        }
        return StoreRows.toMaps(QueryServiceHelper.query(ENTITY, FIELDS, filter.toArray()), FIELDS);
    }

    public List<Map<String, Object>> queryFromDb(List<Long> orgIds, List<Long> taxTypeIds, Date declareDate) {
        return queryFromDb(orgIds, taxTypeIds, declareDate, null);
    }

    /** Listing rows of the orgs and tax categories (all when null) for the month of declareDate, of the template types (all when null). */
    public List<Map<String, Object>> queryFromDb(List<Long> orgIds, List<Long> taxTypeIds, Date declareDate, List<String> templateTypes) {
        QFilter filter = new QFilter("org", "in", StoreRows.toLongs(orgIds));
        if (taxTypeIds != null) {
            filter.and("taxcatetory", "in", StoreRows.toLongs(taxTypeIds));
        }
        if (declareDate != null) {
            filter.and("month", "=", DateUtils.getFirstDateOfMonth(declareDate));
        }
        if (templateTypes != null) {
            filter.and("templatetype", "in", templateTypes);
        }
        return StoreRows.toMaps(QueryServiceHelper.query(ENTITY, FIELDS, filter.toArray()), FIELDS);
    }
}
