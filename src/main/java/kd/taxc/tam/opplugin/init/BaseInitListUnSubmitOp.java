/*
 * After base-info configuration records are unsubmitted from the list, BaseInitConfigSubmitHelper
 * unsubmits the sub-configuration bills of the same organisations in a batch.
 */
package kd.taxc.tam.opplugin.init;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.taxc.bdtaxr.formplugin.init.helper.BaseInitConfigSubmitHelper;

/**
 * @desc: 基础信息配置-反提交-列表插件
 */
public class BaseInitListUnSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        //撤销基础信息配置提交
        DynamicObject[] dataEntities = e.getDataEntities();
        // The org_id of each record selects which organisations' sub-bills are reverted.
        List<Long> selectedOrgIds = Arrays.stream(dataEntities).map(d->d.getLong("org_id")).collect(Collectors.toList());

        BaseInitConfigSubmitHelper baseInitConfigSubmitHelper=new BaseInitConfigSubmitHelper();
        baseInitConfigSubmitHelper.batchUnSubmitSubBillsByOrgs(selectedOrgIds);
    }
}
