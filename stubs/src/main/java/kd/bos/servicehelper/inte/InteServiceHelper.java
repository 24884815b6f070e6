// Stand-in for the platform's internationalisation service: the user's date display pattern.
package kd.bos.servicehelper.inte;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class InteServiceHelper {

    /** The pattern kept on the user (bos_user.dateformat), or the default yyyy-MM-dd when none is set. */
    public static String getDateFormat(long userId) {
        DynamicObject user = QueryServiceHelper.queryOne("bos_user", "dateformat", new QFilter[]{new QFilter("id", "=", userId)});
        String pattern = user == null ? null : user.getString("dateformat");
        return pattern == null || pattern.isEmpty() ? "yyyy-MM-dd" : pattern;
    }
}
