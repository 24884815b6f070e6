/*
 * Upgrade step that runs before the upgrade SQL. It copies water resource tax totals into
 * t_tam_declare_entry. First it finds declarations in t_tctb_declare_main with nsr type szys_a or
 * szys_b, then it reads their sum rows from t_tcwat_declare_a_tax. It inserts one entry per row
 * with an empty tax type. The result is always marked successful, and update's text becomes the
 * log.
 */
package kd.taxc.tam.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

public class EntryDataSynchronizeTcwatToTam implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        // The text returned by update is stored as the log only, so failures show up there and not
        // in the success flag.
        result.setLog(ResManager.loadKDString(update(), "EntryDataSynchronizeTcretToTam_0", "EntryDataSynchronizeTcwatToTam_0"));
        return result;
    }

    public String update() {
        try {
            String exists = "select fid from t_tam_declare_entry where fid = %s ;";
            String insertSql = "insert into t_tam_declare_entry (fentryid,fid,ftaxtype,fbqybtse) values (?,?,?,?)";
            // fewblxh = 'sum' keeps only each declaration's total row, which gives at most one
            // amount per declaration.
            String tcwatQuerySql = "select fsbbid,fbqybtse from t_tcwat_declare_a_tax where fsbbid in (%s) and fewblxh = 'sum'";
            String tctbQuerySql = "select fid from t_tctb_declare_main where fnsrtype = 'szys_a' or fnsrtype = 'szys_b'";
            List<Map<String, Object>> tctbEntrys = DBUtils.query("taxc", tctbQuerySql);
            // Ids are joined with ',' and the caller adds the outer quotes. For example, ids 1 and
            // 2 become '1','2' inside the IN clause.
            String fsbbidStr = tctbEntrys.stream().map(e -> String.valueOf(e.get("FID"))).collect(Collectors.joining("','"));
            List<Map<String, Object>> tcwatEntrys = DBUtils.query("taxc", String.format(tcwatQuerySql, "'" + fsbbidStr + "'"));
            if (!CollectionUtils.isEmpty(tcwatEntrys)) {
                // Only the first returned declaration id is checked as a fid in the target. A hit
                // skips the whole copy as already synchronised.
                List<Map<String, Object>> existsData = DBUtils.query(String.format(exists, tcwatEntrys.get(0).get("FSBBID")));
                if (existsData.size() > 0) {
                    return ResManager.loadKDString("财行税分录税种数据已被同步过", "EntryDataSynchronizeTcwatToTam_1", "taxc-tam");

                }
                List<Object[]> paramList = new ArrayList<>(10);
                for (Map<String, Object> row : tcwatEntrys) {
                    long fid = DBUtils.getLongId("t_tam_declare_entry");
                    // FSBBID must arrive as a String. Anything else throws, and the catch turns it
                    // into the returned message.
                    long fsbbid = Long.parseLong((String) row.get("FSBBID"));
                    // The tax type is empty because the total row carries no tax type.
                    Object ftaxtype = "";
                    Object fybse = row.get("FBQYBTSE");
                    paramList.add(new Object[]{fid, fsbbid, ftaxtype, fybse});
                }
                if (EmptyCheckUtils.isNotEmpty(paramList)) {
                    DBUtils.executeBatch("taxc", insertSql, paramList);
                }
            }
            return ResManager.loadKDString("财行税分录税种数据同步成功", "EntryDataSynchronizeTcwatToTam_2", "taxc-tam");
        } catch (Exception e) {
            // A duplicate-key error on insert means the rows were already copied, and any other
            // exception returns its localized message.
            String code = e instanceof KDException && ((KDException) e).getErrorCode() != null
                    ? ((KDException) e).getErrorCode().getCode() : null;
            if ("bos.sQLDuplicateKey".equals(code)) {
                return ResManager.loadKDString("财行税分录税种数据已被同步过", "EntryDataSynchronizeTcwatToTam_1", "taxc-tam");
            }
            return e.getLocalizedMessage();
        }
    }
}
