/*
 * After base-info configuration records are audited from the list, the sub-configuration bills of
 * their organisations are audited in a batch and the audit is synced to the pack-audit task
 * through PackAuditTaskServiceHelper.
 */
package kd.taxc.tam.opplugin.init;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.taxc.bdtaxr.common.helper.tctb.packaudit.PackAuditTaskServiceHelper;
import kd.taxc.bdtaxr.formplugin.init.helper.BaseInitConfigSubmitHelper;

/**
 * @desc: 基础信息配置-审核-列表插件
 */
public class BaseInitListAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        //审核之后 审核子配置单据
        List<Long> selectedOrgIds = Arrays.stream(dataEntities).map(d -> d.getLong("org_id")).collect(Collectors.toList());
        BaseInitConfigSubmitHelper baseInitConfigSubmitHelper = new BaseInitConfigSubmitHelper();
        // Sub-bills are audited before the sync, so the sync runs after their audit.
        baseInitConfigSubmitHelper.batchAuditSubBillsByOrgs(selectedOrgIds);
        PackAuditTaskServiceHelper.syncBaseInitConfig(selectedOrgIds, "audit");
    }
}
