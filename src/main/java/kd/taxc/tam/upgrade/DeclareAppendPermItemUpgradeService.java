/*
 * Upgrade step that runs after the upgrade SQL. It grants a new permission item on
 * tam_declare_bill to holders of an existing item on the same entity through
 * PermissionServiceHelper.appendPermItemAuthUpgrade, and it reports the outcome as an
 * UpgradeResult.
 */
package kd.taxc.tam.upgrade;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.servicehelper.PermUpgradeService;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class DeclareAppendPermItemUpgradeService extends PermUpgradeService implements IUpgradeService {

    private static Log logger = LogFactory.getLog(DeclareAppendPermItemUpgradeService.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The result is marked at warning level.
        result.setEl("warning");

        // Each row holds old entity, old permission item, new entity, new permission item and
        // extra info. Here the entity stays the same and only the item changes.
        List<Object[]> oldEntPerItem2NewMapList = new ArrayList<Object[]>(16);
        // 旧实体, 旧权限项, 新实体, 新权限项, 附加信息
        oldEntPerItem2NewMapList.add(new Object[]{"tam_declare_bill","QXX0002", "tam_declare_bill","QXX0021", null});
        try {
            result.setLog("start execing  DeclareAppendPermItemUpgradeService ");
            StringBuilder pProcessInfo = new StringBuilder();
            // pProcessInfo collects the helper's process text, which becomes the error info when
            // the upgrade is not OK.
            PermResult upgradeResult = PermissionServiceHelper.appendPermItemAuthUpgrade(oldEntPerItem2NewMapList, pProcessInfo);
            if (upgradeResult.isOk()) {
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                result.setErrorInfo(pProcessInfo.toString());
            }
            result.setLog("end execed  DeclareAppendPermItemUpgradeService ");
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            logger.error(e);
        }
        return result;
    }
}
