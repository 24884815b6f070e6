/*
 * Deletes base-info configuration from the list in two phases on one plugin instance. Before the
 * transaction, the organisation ids are cached and a delete sync is sent. After the transaction,
 * every sub-configuration entity named in OrgInitConfigItemEnum is cleared for those
 * organisations.
 */
package kd.taxc.tam.opplugin.init;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.packaudit.PackAuditTaskServiceHelper;
import kd.taxc.bdtaxr.formplugin.init.OrgInitConfigItemEnum;

/**
 * @desc: 基础信息配置-删除操作 缓存组织 再清空子配置中数据
 */
public class BaseInitListDeleteOp extends AbstractOperationServicePlugIn {
    private static Log LOGGER = LogFactory.getLog(BaseInitListDeleteOp.class);
    /**
     * Organisation ids cached in the before phase and read in the after phase, so the before phase
     * must run first.
     */
    private List<Long> deleteOrgs;

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Ids are captured here, while the records still exist, because the after phase deletes by
        // organisation.
        this.deleteOrgs = Arrays.stream(dataEntities).map(d -> d.getLong("org_id")).collect(Collectors.toList());

        //同步基础配置删除
        PackAuditTaskServiceHelper.syncBaseInitConfig(deleteOrgs, "delete");

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        deleteSubConfigBills();
    }

    private void deleteSubConfigBills() {
        // A single org-in filter is reused for every sub-configuration entity.
        QFilter orgFilter = new QFilter("org", "in", deleteOrgs);
        for(OrgInitConfigItemEnum itemEnum : OrgInitConfigItemEnum.values()){
            DeleteServiceHelper.delete(itemEnum.getMeta(), new QFilter[]{orgFilter});
        }

    }
}
