// Replacement for the tax base module's permission helper: permitted orgs from perm_userperm, temp-file permission records.
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.HasPermOrgResultImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.helper.bos.view.ViewDataServiceHelper;

public class PermissionUtils {

    /**
     * A user without perm_userperm rows has every org; otherwise the orgs of his rows matching app, entity and
     * permission item (a blank value on either side matches anything).
     */
    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNumber, String permItemId) {
        DynamicObjectCollection rows = QueryServiceHelper.query("perm_userperm", "user,org,app,entity,permitem",
                new QFilter[]{new QFilter("user", "=", RequestContext.get().getCurrUserId())});
        if (rows.isEmpty()) {
            return new HasPermOrgResultImpl(true, ViewDataServiceHelper.getAllOrg().getData());
        }
        Set<Long> orgs = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            if (matches(row.getString("app"), appId) && matches(row.getString("entity"), entityNumber)
                    && matches(row.getString("permitem"), permItemId)) {
                orgs.add(row.getLong("org"));
            }
        }
        return new HasPermOrgResultImpl(false, new ArrayList<>(orgs));
    }

    /** The same, with the app (form app id, else custom param "appid") and entity taken from the view; any permission item. */
    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        String appId = view.getFormShowParameter().getAppId();
        if (appId == null || appId.isEmpty()) {
            Object custom = view.getFormShowParameter().getCustomParam("appid");
            appId = custom == null ? null : String.valueOf(custom);
        }
        return getAllPermOrgs(appId, view.getEntityId(), null);
    }

    /** Records that the temp-file URL may be downloaded under the app / entity / permission item. */
    public static void putTempFilePermissionCache(String url, String appId, String entityNumber, String permItemId) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bdtaxr_tempfile_perm");
        row.set("url", url);
        row.set("appid", appId);
        row.set("entity", entityNumber);
        row.set("permitem", permItemId);
        row.set("user", RequestContext.get().getCurrUserId());
        row.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    private static boolean matches(String stored, String asked) {
        return stored == null || stored.isEmpty() || asked == null || asked.isEmpty() || stored.equals(asked);
    }
}
