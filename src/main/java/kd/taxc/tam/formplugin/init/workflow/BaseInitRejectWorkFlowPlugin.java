/*
 * Workflow rejection hook: it finds the organization of the rejected base init config and
 * un-submits that organization's sub bills; unlike approval, no sync through the pack audit helper
 * follows.
 */
package kd.taxc.tam.formplugin.init.workflow;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.taxc.bdtaxr.formplugin.init.helper.BaseInitConfigSubmitHelper;

public class BaseInitRejectWorkFlowPlugin implements IWorkflowPlugin {

    @Override
    public void notify(AgentExecution execution) {
        String pkId = execution.getBusinessKey();
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(pkId, "tam_base_init_config");
        // The org id is wrapped in a one-element list so the batch helper can be reused.
        long orgId = obj.getLong("org.id");
        BaseInitConfigSubmitHelper helper = new BaseInitConfigSubmitHelper();
        helper.batchUnSubmitSubBillsByOrgs(Collections.singletonList(orgId));
    }
}
