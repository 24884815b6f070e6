/*
 * Drives the organization-maintenance list of a tax setup. After a successful "markfinish" or
 * "cancelfinish" operation, it changes the status of the selected row. It then carries the same
 * status into the tax-main record and the tam_base_init_config record of the organization given by
 * the view's "org" custom parameter, with all writes in one transaction. These dependent writes
 * happen only when the row's status actually changed. Hyperlink clicks are intercepted and open
 * either the tax organization edit page or the tax organization list, depending on whether that
 * organization exists.
 */
package kd.taxc.tam.formplugin.init;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.formplugin.init.OrgInitConfigItemEnum;

/**
 * @Description 基础设置-组织维护信息列表插件
 */
public class BaseInitOrgListPlugin extends AbstractListPlugin {
    /**
     * Mark-finish and cancel-finish sit on the toolbarmark toolbar, so its item clicks are
     * registered here.
     */
    @Override
    public void registerListener(EventObject e) {
        // 标记完成、取消完成所在工具栏
        addItemClickListeners("toolbarmark");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Nothing is updated or refreshed unless the operation reported success; any successful
        // operation refreshes the view, even with a key not handled below.
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        if (operationResult.isSuccess()) {
            FormOperate source = (FormOperate)args.getSource();
            String operateKey = source.getOperateKey();
            switch (operateKey) {
                // 标记完成
                case "markfinish":
                    doMarkFinish();
                    break;
                case "cancelfinish":
                    doCancelFinish();
                    break;
                default:
                    break;
            }
            // 刷新当前页面
            this.getView().updateView();
        }
    }

    /**
     * 取消完成标记；
     * 组织维护信息、主体维护信息及组织初始化配置中的状态均更新为"未完成"
     */
    private void doCancelFinish() {
        // 事务
        try (TXHandle h = TX.required()) {
            try {
                // If the row is already "0", nothing else is written, so the tax-main and config
                // records keep their current values.
                boolean rst = updateBaseInitOrg("0");
                if (rst) {
                    updateBaseInitTaxMainStatus("0");
                    // Passing true takes the virtual-organization branch whatever the real
                    // organization type is, so istaxmaincomplete is also reset to "0" and
                    // pagestatus becomes "1".
                    updateBaseInitConfig(true, "0");
                }
            } catch (Exception e) {
                // Any exception from the chained updates rolls all of them back together. It is
                // rethrown, so the user sees it and the view is not refreshed.
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 标记完成处理；
     */
    private void doMarkFinish() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object org = customParams.get("org");
        // The existence check runs before the transaction; when it fails, only a tip is shown and
        // nothing is saved.
        boolean orgExists = isOrgExists(org);
        if (!orgExists) {
            // 当前组织还未同步至税务组织列表或未启用
            this.getView().showTipNotification(ResManager
                .loadKDString("当前组织还未同步至税务组织列表或未启用，请先前往“税务云-基础设置-税务组织管理-税务组织信息”同步税务组织并启用",
                    "BaseInitOrgListPlugin_0", "taxc-tam", new Object[0]));
        } else {
            // 事务
            try (TXHandle h = TX.required()) {
                try {
                    boolean rst = updateBaseInitOrg("1");
                    if (rst) {
                        // Virtual-ness decides whether tax-main completion follows organization
                        // completion: a virtual organization ends with isorgcomplete 1,
                        // istaxmaincomplete 1 and pagestatus 2, while a non-virtual one gets only
                        // isorgcomplete 1 and pagestatus 1.
                        boolean orgVirtual = isOrgVirtual();
                        if (orgVirtual) {
                            // 虚拟组织同时更新主体状态
                            updateBaseInitTaxMainStatus("1");
                        }
                        updateBaseInitConfig(orgVirtual, "1");
                    }
                } catch (Exception e) {
                    // Rolls back the row, tax-main and config writes together and rethrows, so the
                    // view is not refreshed.
                    h.markRollback();
                    throw e;
                }
            }
        }
    }

    /**
     * 更新主体维护信息中当前组织对应数据的[状态]；
     */
    private void updateBaseInitTaxMainStatus(String finishStatus) {
        // 根据组织id，更新 主体状态表的 状态字段；
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // 当前组织id
        Object org = customParams.get("org");
        // The current organization id from the custom parameters is the only key; the first
        // matching tax-main record is loaded and updated.
        QFilter qFilter = new QFilter("org", "=", org);
        // 加载单个主体配置数据
        DynamicObject obj = BusinessDataServiceHelper
            .loadSingle(OrgInitConfigItemEnum.TAX_MAIN.getMeta(), "id,status,modifydate,modifier", new QFilter[] {qFilter});
        // 字段赋值
        obj.set("status", finishStatus);
        // Stamps the change with the current time and the id of the user of the current request.
        obj.set("modifydate", new Date());
        obj.set("modifier", RequestContext.getOrCreate().getCurrUserId());
        // 保存修改；
        SaveServiceHelper.update(obj);
    }

    /**
     * 当前组织是否为虚拟组织；
     *
     * @return true/false，默认为false；
     */
    private boolean isOrgVirtual() {
        Object org = this.getView().getFormShowParameter().getCustomParam("org");
        // String.valueOf turns a missing "org" into "null", which Long.parseLong rejects with
        // NumberFormatException, so the parameter must hold a numeric id.
        TaxResult<DynamicObject> result = TaxcOrgDataServiceHelper.queryTaxcOrgByOrgId(Long.parseLong(String.valueOf(org)));
        DynamicObject orgObj = result.getData();
        // With no tax-organization data, the organization is treated as not virtual.
        if (orgObj == null) {
            return false;
        }
        return orgObj.getBoolean("isvirtual");
    }

    /**
     * 修改当前组织对应的“组织初始化配置”表中组织数据状态；
     */
    private void updateBaseInitConfig(boolean isOrgVirtual, String finishStatus) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // 当前组织id
        Object org = customParams.get("org");
        QFilter qFilter = new QFilter("org", "=", org);
        DynamicObject obj = BusinessDataServiceHelper
            .loadSingle("tam_base_init_config", "id,isorgcomplete,istaxmaincomplete,pagestatus,modifytime,modifier", new QFilter[] {qFilter});
        // 赋值
        obj.set("isorgcomplete", finishStatus);
        // Only for a virtual organization does the tax-main flag change, and pagestatus then
        // depends on the status: "1" gives "2" and "0" gives "1".
        if (isOrgVirtual) {
            obj.set("istaxmaincomplete", finishStatus);
            // 已完成时 pagestatus 置为2，否则置为1
            obj.set("pagestatus", "1".equals(finishStatus) ? "2" : "1");
        } else {
            // For a non-virtual organization istaxmaincomplete is left as it was, and pagestatus
            // is "1" for either status.
            obj.set("pagestatus", "1");
        }
        obj.set("modifytime", new Date());
        obj.set("modifier", RequestContext.getOrCreate().getCurrUserId());
        // 保存
        SaveServiceHelper.update(obj);
    }

    /**
     * 更新“组织维护信息”列表中对应行[状态]：未完成-已完成、或者已完成-未完成；
     *
     * @param finishStatus 1-已完成 0-未完成
     * @return true-有更新
     */
    private boolean updateBaseInitOrg(String finishStatus) {
        ListSelectedRowCollection rows = this.getSelectedRows();
        // Uses only the first selected row, so at least one row must be selected.
        ListSelectedRow row = rows.get(0);
        String billFormId = ((ListView)this.getView()).getBillFormId();
        // Reloads the full record by primary key, using the bill form bound to this list, rather
        // than using the list row's fields.
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), billFormId);
        // An unchanged status returns false, which callers use to skip the dependent tax-main and
        // config updates.
        if (finishStatus.equals(obj.getString("status"))) {
            // 表单没有更新
            return false;
        }
        obj.set("status", finishStatus);
        SaveServiceHelper.update(obj);
        return true;
    }

    /**
     * 超链接点击-组织已同步时打开税务组织编辑界面，否则打开税务组织列表界面
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default hyperlink behaviour so that only the drill-down below opens.
        args.setCancel(true);
        // org
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object org = customParams.get("org");
        boolean orgExists = isOrgExists(org);
        if (orgExists) {
            // 打开税务组织编辑界面
            drillEditPage(customParams, org);
        } else {
            // 打开税务组织列表界面
            drillListPage(customParams, org);
        }
    }

    /**
     * 打开税务组织列表界面
     */
    private void drillListPage(Map<String, Object> customParams, Object org) {
        ListShowParameter param = new ListShowParameter();
        // 设置数据包
        String orgId = String.valueOf(org);
        // Writes listOrgId and cmborttypeId into the same map that becomes the new list's custom
        // parameters.
        customParams.put("listOrgId", orgId);
        // The organization type is read from the page cache under "cmborgtype_" plus the
        // organization id.
        Object cmbOrgTypeId = this.getPageCache().get("cmborgtype_" + orgId);
        // 设置组织类型id
        customParams.put("cmborttypeId", cmbOrgTypeId);
        // Opens the generic bos_list form showing bastax_taxorg records, non-modally.
        param.setFormId("bos_list");
        param.setBillFormId("bastax_taxorg");
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.NonModal);
        this.getView().showForm(param);
    }

    /**
     * 当前组织是否已同步至税务组织信息，并启用
     */
    private boolean isOrgExists(Object org) {
        TaxResult<Boolean> result = TaxcOrgDataServiceHelper.isTaxcOrgExistByOrgId(Long.parseLong(String.valueOf(org)));
        return result.getData();
    }

    /**
     * 打开税务组织编辑界面
     */
    private void drillEditPage(Map<String, Object> customParams, Object org) {
        BillShowParameter param = new BillShowParameter();
        // 设置数据包
        String orgId = String.valueOf(org);
        // Uses the organization id as the primary key of the bastax_taxorg record to edit.
        param.setPkId(orgId);
        param.setFormId("bastax_taxorg");
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.NonModal);
        // 设置返回事件
        CloseCallBack closeCallBack = new CloseCallBack(this, "bastax_taxorg");
        // The action id "bastax_taxorg" identifies this edit page when it closes and calls back
        // into this plugin.
        param.setCloseCallBack(closeCallBack);
        this.getView().showForm(param);
    }
}
