/*
 * Workflow approval hook: it finds the organization of the approved base init config, audits that
 * organization's sub bills and then syncs the config through the pack audit helper with the
 * "audit" action.
 */
package kd.taxc.tam.formplugin.init.workflow;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.taxc.bdtaxr.common.helper.tctb.packaudit.PackAuditTaskServiceHelper;
import kd.taxc.bdtaxr.formplugin.init.helper.BaseInitConfigSubmitHelper;

public class BaseInitAgreeWorkFlowPlugin implements IWorkflowPlugin {

    @Override
    public void notify(AgentExecution execution) {
        // The business key is used as the primary key of a tam_base_init_config row.
        String pkId = execution.getBusinessKey();
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(pkId, "tam_base_init_config");
        long orgId = obj.getLong("org.id");
        BaseInitConfigSubmitHelper helper = new BaseInitConfigSubmitHelper();
        // 审核该组织下的子单据
        helper.batchAuditSubBillsByOrgs(Collections.singletonList(orgId));
        // 同步初始化配置
        PackAuditTaskServiceHelper.syncBaseInitConfig(Collections.singletonList(orgId), "audit");
    }
}
