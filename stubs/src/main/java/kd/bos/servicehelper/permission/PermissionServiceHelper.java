// Stand-in for the platform's permission service: permission rows live in the entity perm_userperm.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PermissionServiceHelper {

    private static final String ENTITY = "perm_userperm";
    private static final String FIELDS = "user,org,app,entity,permitem";

    /**
     * Each row {oldEntity, oldPermItem, newEntity, newPermItem, extra}: holders of the old item also get the new one.
     * The new item must be registered for its entity (entity perm_permitem: entity, number); else nothing is granted.
     */
    public static PermResult appendPermItemAuthUpgrade(List<Object[]> rows, StringBuilder info) {
        List<DynamicObject> added = new ArrayList<>();
        for (Object[] row : rows) {
            if (!QueryServiceHelper.exists("perm_permitem", new QFilter[]{new QFilter("entity", "=", row[2]),
                    new QFilter("number", "=", row[3])})) {
                info.append("permission item ").append(row[3]).append(" of ").append(row[2]).append(" does not exist;");
                return new PermResult(false, info.toString());
            }
            Set<String> existing = new HashSet<>();
            for (DynamicObject p : load((String) row[2], (String) row[3])) {
                existing.add(p.getString("user") + "|" + p.getString("org") + "|" + p.getString("app"));
            }
            int count = 0;
            for (DynamicObject p : load((String) row[0], (String) row[1])) {
                if (existing.add(p.getString("user") + "|" + p.getString("org") + "|" + p.getString("app"))) {
                    DynamicObject n = BusinessDataServiceHelper.newDynamicObject(ENTITY);
                    n.set("user", p.getLong("user"));
                    n.set("org", p.getLong("org"));
                    n.set("app", p.getString("app"));
                    n.set("entity", row[2]);
                    n.set("permitem", row[3]);
                    added.add(n);
                    count++;
                }
            }
            info.append(row[0]).append('/').append(row[1]).append(" -> ").append(row[2]).append('/').append(row[3])
                    .append(": ").append(count).append(" added;");
        }
        if (!added.isEmpty()) {
            SaveServiceHelper.save(added.toArray(new DynamicObject[0]));
        }
        return new PermResult(true, info.toString());
    }

    private static DynamicObject[] load(String entity, String permItem) {
        return BusinessDataServiceHelper.load(ENTITY, FIELDS,
                new QFilter[]{new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)});
    }
}
