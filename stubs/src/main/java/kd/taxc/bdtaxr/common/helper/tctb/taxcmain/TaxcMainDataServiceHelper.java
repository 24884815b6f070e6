// Replacement for the tax base module's tax-main helper: queries tctb_tax_main (taxorg, istaxpayer, status, enable, taxlabel).
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.StoreRows;

public class TaxcMainDataServiceHelper {

    public static final String ENTITY = "tctb_tax_main";
    private static final String FIELDS = "id,number,name,taxorg,istaxpayer,status,enable,taxlabel";

    private static QFilter usable() {
        return new QFilter("status", "=", "C").and("enable", "=", "1");
    }

    private static DynamicObject[] load(QFilter filter) {
        return BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{filter});
    }

    private static List<Long> orgIds(DynamicObject[] mains) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject main : mains) {
            ids.add(main.getLong("taxorg.id"));
        }
        return new ArrayList<>(ids);
    }

    /** Audited, enabled tax mains marked as taxpayer. */
    public static TaxResult<List<DynamicObject>> queryTaxcMainByIsTaxpayer() {
        return TaxResult.success(new ArrayList<>(Arrays.asList(load(usable().and("istaxpayer", "=", true)))));
    }

    /** Org ids of the audited, enabled tax mains carrying one of the tax labels (org attributes). */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdByOrgAttrIds(List<Long> orgAttrIds) {
        List<Long> attrs = StoreRows.toLongs(orgAttrIds);
        List<DynamicObject> matched = new ArrayList<>();
        for (DynamicObject main : load(usable())) {
            DynamicObjectCollection labels = main.getDynamicObjectCollection("taxlabel");
            if (labels == null) {
                continue;
            }
            for (DynamicObject label : labels) {
                if (attrs.contains(label.getLong("fbasedataid_id"))) {
                    matched.add(main);
                    break;
                }
            }
        }
        return TaxResult.success(orgIds(matched.toArray(new DynamicObject[0])));
    }

    /** The given org ids whose tax main is audited and enabled. */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdByOrgIds(List<Long> orgIds) {
        return TaxResult.success(orgIds(load(usable().and("taxorg", "in", StoreRows.toLongs(orgIds)))));
    }

    /** The given org ids whose tax main is audited, enabled and a taxpayer. */
    public static TaxResult<List<Long>> queryTaxcMainOrgIdByOrgIdAndIsTaxpayer(List<Long> orgIds) {
        return TaxResult.success(orgIds(load(usable().and("istaxpayer", "=", true).and("taxorg", "in", StoreRows.toLongs(orgIds)))));
    }

    /** Tax mains of the orgs whatever their status; fields null means the default field list. */
    public static TaxResult<List<DynamicObject>> queryTaxcMainByOrgIdsWithNoStatus(List<Long> orgIds, String fields) {
        DynamicObject[] mains = BusinessDataServiceHelper.load(ENTITY, fields == null ? FIELDS : fields,
                new QFilter[]{new QFilter("taxorg", "in", StoreRows.toLongs(orgIds))});
        return TaxResult.success(new ArrayList<>(Arrays.asList(mains)));
    }
}
