/*
 * Upgrade step that runs before the upgrade SQL. It copies property and behaviour tax amounts from
 * t_tcret_ccxws_zb_hb into t_tam_declare_entry as one entry per declaration and tax type. The
 * result is always marked successful, and the text from update becomes the log.
 */
package kd.taxc.tam.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

public class EntryDataSynchronizeTcretToTam implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        // update runs here, so the copy happens before the SQL. Whatever update returns, including
        // an error message, is stored only as log text.
        result.setLog(ResManager.loadKDString(update(), "EntryDataSynchronizeTcretToTam_0", "EntryDataSynchronizeTcretToTam_0"));
        return result;
    }

    private String update() {
        try {
            String exists = "select fid from t_tam_declare_entry where fid = %s ;";
            String insertSql = "insert into t_tam_declare_entry (fentryid,fid,ftaxtype,fbqybtse) values (?,?,?,?)";
            // Sums fybse per declaration and tax type. For example, rows (100, A, 5) and (100, A,
            // 3) become one row (100, A, 8).
            String tcretQuerySql = "select fsbbid,ftaxtype,sum(fybse) as fybse from t_tcret_ccxws_zb_hb group by fsbbid,ftaxtype ";
            List<Map<String, Object>> tcretEntrys = DBUtils.query("taxc", tcretQuerySql);
            if (!CollectionUtils.isEmpty(tcretEntrys)) {
                // Only the first row's declaration id is checked against fid in the target. If an
                // entry with that fid exists, the whole copy is treated as already done.
                List<Map<String, Object>> existsData = DBUtils.query(String.format(exists, tcretEntrys.get(0).get("FSBBID")));
                if (existsData.size() > 0) {
                    return ResManager.loadKDString("财行税分录税种数据已被同步过", "EntryDataSynchronizeTcretToTam_1", "taxc-tam");

                }
                List<Object[]> paramList = new ArrayList<>(10);
                for (Map<String, Object> row : tcretEntrys) {
                    // Each entry gets a new id, and fid holds the source declaration id, which the
                    // check above relies on when the step runs again.
                    long fid = DBUtils.getLongId("t_tam_declare_entry");
                    // FSBBID is cast to String before parsing. A non-string value or an unparsable
                    // one throws, and the catch below returns that exception's message.
                    long fsbbid = Long.parseLong((String) row.get("FSBBID"));
                    Object ftaxtype = row.get("FTAXTYPE");
                    Object fybse = row.get("FYBSE");
                    paramList.add(new Object[]{fid, fsbbid, ftaxtype, fybse});
                }
                if (EmptyCheckUtils.isNotEmpty(paramList)) {
                    DBUtils.executeBatch("taxc", insertSql, paramList);
                }
            }
            return ResManager.loadKDString("财行税分录税种数据同步成功", "EntryDataSynchronizeTcretToTam_2", "taxc-tam");
        } catch (Exception e) {
            // A duplicate-key error from the batch insert is reported as already synchronised, and
            // any other failure returns its localized message.
            String code = e instanceof KDException && ((KDException) e).getErrorCode() != null
                    ? ((KDException) e).getErrorCode().getCode() : null;
            if ("bos.sQLDuplicateKey".equals(code)) {
                return ResManager.loadKDString("财行税分录税种数据已被同步过", "EntryDataSynchronizeTcretToTam_1", "taxc-tam");
            }
            return e.getLocalizedMessage();
        }
    }
}
