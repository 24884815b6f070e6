// Stand-in for the platform's user settings service: settings are rows of entity bos_usersetting (user, settingkey, setting).
package kd.bos.servicehelper.user;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class UserConfigServiceHelper {
    public static final String ENTITY = "bos_usersetting";

    public static void clearSetting(long userId, String key) {
        DeleteServiceHelper.delete(ENTITY, new QFilter[]{new QFilter("user", "=", userId), new QFilter("settingkey", "=", key)});
    }
}
