/*
 * Copies prepaid declaration rows from t_tctb_declare_entry into t_tam_declare_entry before an
 * upgrade's SQL file runs. beforeExecuteSqlWithResult checks that the source, main and target
 * tables exist, then calls update. update reads candidate rows, builds one parameter array per row
 * and batch-inserts them. Exceptions are logged and written into the returned result's log and
 * error info.
 */
package kd.taxc.tam.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.taxc.bdtaxr.common.upgrade.AbstractUpgradeFormPlugin;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

/**
 * 将 t_tctb_declare_entry 中预缴申报（zzsyjskb）明细迁移至 t_tam_declare_entry
 */
public class YjTamEntryUpgradeService extends AbstractUpgradeFormPlugin {
    private static final Log LOGGER = LogFactory.getLog(YjTamEntryUpgradeService.class);


    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        String log = "tctb_declare_entry to tam_declare_entry success";
        boolean success = true;
        String info = log;
        try {
            // All three tables must exist in the taxc route; otherwise nothing is copied and the
            // default success log is returned.
            if(DB.exitsTable(DBRoute.of("taxc"), "t_tctb_declare_entry") && DB.exitsTable(DBRoute.of("taxc"), "t_tctb_declare_main") && DB.exitsTable(DBRoute.of("taxc"), "t_tam_declare_entry")){
                update();
            }
        } catch (Exception e) {
            // success is not changed here, so the result still reports true; only the log and
            // error text describe the failure.
            log = currentData + '\n' + ERROR_INFO + '\n';
            info = currentData + '\n' + getStackTraceMessage(e);
            LOGGER.error(ERROR_INFO, e);
        }
        result.setLog(log);
        result.setSuccess(success);
        result.setEl("");
        result.setErrorInfo(info);
        return result;
    }

    public void update() {
        // Takes entries whose main record has fnsrtype 'zzsyjskb' and whose fid is not yet in the
        // target table, so a rerun skips ids already copied.
        String QUERY_UPDATE_SQL = "select fid,ftaxtype,fewblname,fbqdybtse from t_tctb_declare_entry  where fid in (select a.fid from t_tctb_declare_main a  where a.fnsrtype = 'zzsyjskb' and fid not in (select ttde.fid from t_tam_declare_entry ttde))";
        List<Map<String, Object>> sourceData = DBUtils.query(QUERY_UPDATE_SQL);
        if(CollectionUtils.isEmpty(sourceData)){
            return;
        }
        List<Object[]> paramsList = new ArrayList<>(sourceData.size());
        for (Map<String, Object> source : sourceData) {
            Object ftaxtype = source.get("FTAXTYPE");
            try{
                // ftaxtype must parse as an integer; for example "3" gives seq 3. A null value
                // becomes "null" and fails, so that row is logged and skipped while the other rows
                // continue.
                int seq = Integer.parseInt(String.valueOf(ftaxtype));
                long entryId = DBUtils.getLongId("t_tam_declare_entry");
                // Order matches INSERT_SQL: fbqdybtse goes to fbqybtse, and fewblname goes to
                // ftaxtype.
                paramsList.add(new Object[]{
                        source.get("FID"),
                        entryId,
                        seq,
                        source.get("FBQDYBTSE"),
                        source.get("FEWBLNAME")
                });
            }catch (Exception e){
                LOGGER.error(e.getMessage());
            }
        }
        // If every row failed to parse, no insert is issued.
        if(CollectionUtils.isEmpty(paramsList)){
            return;
        }
        String INSERT_SQL = "insert into t_tam_declare_entry(fid,fentryid,fseq,fbqybtse,ftaxtype) values (?,?,?,?,?);";
        DBUtils.executeBatch(INSERT_SQL, paramsList);
    }

    @Override
    protected IUpgradeService getService() {
        return this;
    }

    @Override
    protected Log getLogger() {
        return LOGGER;
    }
}
