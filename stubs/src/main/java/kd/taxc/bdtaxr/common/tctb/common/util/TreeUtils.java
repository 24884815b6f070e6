// Replacement for the tax base module's org-tree helper: the permitted bos_org rows (id, number, name).
package kd.taxc.bdtaxr.common.tctb.common.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

public class TreeUtils {

    /** All orgs when the user has all org permission, else the permitted ones. The stand-in has no org tree, so flag changes nothing. */
    public static DynamicObjectCollection queryOrgListHasPermission(HasPermOrgResult perm, boolean flag) {
        QFilter[] filters = perm.hasAllOrgPerm() ? new QFilter[0] : new QFilter[]{new QFilter("id", "in", perm.getHasPermOrgs())};
        return QueryServiceHelper.query("bos_org", "id,number,name", filters);
    }
}
