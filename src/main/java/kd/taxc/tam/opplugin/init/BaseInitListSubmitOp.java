/*
 * Hooks the submit list operation's validator stage and adds no validators of its own.
 */
package kd.taxc.tam.opplugin.init;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;

/**
 * @desc: 基础信息配置-提交-列表插件
 */
public class BaseInitListSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
    }
}
