// Replacement for the tax base module's org-tree helper (second package): the permitted bos_org rows.
package kd.taxc.bdtaxr.common.util.tree;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.permission.api.HasPermOrgResult;

public class TreeUtils {

    public static DynamicObjectCollection queryOrgListHasPermission(HasPermOrgResult perm, boolean flag) {
        return kd.taxc.bdtaxr.common.tctb.common.util.TreeUtils.queryOrgListHasPermission(perm, flag);
    }
}
