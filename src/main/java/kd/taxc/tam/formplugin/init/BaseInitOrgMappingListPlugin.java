/*
 * Drives the fetch-relationship list of an organization's tax setup. Successful "fetch_none" and
 * "fetch_match" operations switch the selected row's fetch type and status. "syncmapping" copies
 * the organization's mapping numbers into the row. Each path also updates isorgmappingcomplete and
 * possibly pagestatus in tam_base_init_config for the "org" custom parameter, inside one
 * transaction. Row reads go through getCurrentOrg, which reloads the first selected row by primary
 * key. Hyperlink clicks open the organization-mapping tree list filtered by that organization.
 */
package kd.taxc.tam.formplugin.init;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.orgmapping.TaxcOrgMappingDataServiceHelper;

/**
 * @Description 基础设置-组织维护信息-取数关系列表插件
 */
public class BaseInitOrgMappingListPlugin extends AbstractListPlugin {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Only successful operations are acted on; the view is refreshed afterwards even when no
        // branch saved anything.
        OperationResult operationResult = args.getOperationResult();
        if (operationResult.isSuccess()) {
            FormOperate source = (FormOperate)args.getSource();
            String operateKey = source.getOperateKey();
            // 取数类型 枚举
            switch (operateKey) {
                case "fetch_none":
                    doMarkFetchTypeNone();
                    break;
                case "fetch_match":
                    doMarkFetchTypeMatch();
                    break;
                // 同步取数关系
                case "syncmapping":
                    doSyncMapping();
                    break;
                default:
                    break;
            }
            // 刷新当前页面
            this.getView().updateView();
        }
    }

    /**
     * 同步 取数关系；
     * 取当前组织下的组织映射编码，以";"拼接后保存；
     * 注意：此功能仅对取数类型为'映射取数'的数据生效
     */
    private void doSyncMapping() {
        // 判断取数类型是否为"映射取数"；0-不取数 1-映射取数
        DynamicObject obj = getCurrentOrg();
        String fetchType = obj.getString("fetchtype");
        // Only fetch type "1" (mapping) can be synced; any other value shows an error and returns
        // without saving.
        if (!"1".equals(fetchType)) {
            getView().showErrorNotification(
                ResManager.loadKDString(
                    "{取数类型为“映射取数”时才需要维护税务组织映射关系，请标记或确认取数类型。", "BaseInitOrgMappingListPlugin_0", "taxc-tam", new Object[0]));
            return;
        }
        // 当前组织id
        Object org = this.getView().getFormShowParameter().getCustomParam("org");
        // 查询当前组织的组织映射关系
        TaxResult<List<DynamicObject>> result = TaxcOrgMappingDataServiceHelper.getOrgMappingByOrgIds(Collections.singletonList(Long.parseLong(String.valueOf(org))));
        boolean success = result.isSuccess();
        // When the service fails or finds no mappings, nothing is saved and no message is shown.
        if (success && !CollectionUtils.isEmpty(result.getData())) {
            List<DynamicObject> data = result.getData();
            // 获取映射编码并拼接
            List<String> mappingList = data.stream().map(d -> d.getString("number")).collect(Collectors.toList());
            // Example: mapping numbers "A01" and "B02" give "A01;B02".
            String mappings = String.join(";", mappingList);
            // 事务
            try (TXHandle h = TX.required()) {
                try {
                    // 保存映射编码并更新状态
                    updateBaseInitOrgMapping(mappings);
                    // Row status and config completion both follow whether the joined string is
                    // blank, so the two stay in step.
                    updateBaseInitConfig(StringUtils.isBlank(mappings) ? "0" : "1");
                } catch (Exception e) {
                    h.markRollback();
                    throw e;
                }
            }
        }
    }

    /**
     * 保存映射编码拼接串并更新当前行状态；
     *
     * @param mappings 映射编码拼接串
     */
    private void updateBaseInitOrgMapping(String mappings) {
        // Reloads the row independently of the copy read in doSyncMapping; this fresh copy is the
        // one saved.
        DynamicObject obj = getCurrentOrg();
        obj.set("glysfa", mappings);
        obj.set("status", StringUtils.isBlank(mappings) ? "0" : "1");
        SaveServiceHelper.update(obj);
    }

    /**
     * 标记 映射取数 逻辑》手动标记；
     * 1.更新取数类型为 映射取数；
     * 2.初始化配置中取数关系更新为 未完成
     */
    private void doMarkFetchTypeMatch() {
        // 事务
        try (TXHandle h = TX.required()) {
            try {
                // Returns false when the row is already of mapping type, and then the config
                // record is left untouched.
                boolean rst = updateBaseInitOrgMappingStatus("1");
                if (rst) {
                    // 更新为0-未完成
                    updateBaseInitConfig("0");
                }
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 标记 不取数 逻辑》手动标记；
     * 1.更新取数类型为 不取数；
     * 2.更新状态 已完成
     */
    private void doMarkFetchTypeNone() {
        // 事务
        try (TXHandle h = TX.required()) {
            try {
                boolean rst = updateBaseInitOrgMappingStatus("0");
                if (rst) {
                    // "Do not fetch" needs no mappings, so the relationship step is recorded as
                    // complete.
                    updateBaseInitConfig("1");
                }
            } catch (Exception e) {
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 更新当前行：取数类型-fetchType；状态-status；
     * status；0-未完成 1-已完成
     * fetchType：0-不取数 1-映射取数
     *
     * @return 返回true-有更新
     */
    private boolean updateBaseInitOrgMappingStatus(String fetchType) {
        // org
        DynamicObject obj = getCurrentOrg();
        // The same fetch type means nothing is saved and false is returned.
        if (fetchType.equals(obj.getString("fetchtype"))) {
            // 表单没有更新
            return false;
        }
        // 设置修改取数类型
        obj.set("fetchtype", fetchType);
        // "0" marks the row done and clears glysfa; "1" marks it pending but keeps any existing
        // glysfa; other values change only fetchtype.
        if ("0".equals(fetchType)) {
            obj.set("status", "1");
            // 清空映射编码
            obj.set("glysfa", "");
        } else if ("1".equals(fetchType)) {
            obj.set("status", "0");
        }
        // 更新
        SaveServiceHelper.update(obj);
        return true;
    }

    /**
     * 当前行数据；
     */
    private DynamicObject getCurrentOrg() {
        ListSelectedRowCollection rows = this.getSelectedRows();
        // Uses only the first selected row, so a selection is required.
        ListSelectedRow row = rows.get(0);
        String billFormId = ((ListView)this.getView()).getBillFormId();
        return BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), billFormId);
    }

    /**
     * 修改当前组织对应的“组织初始化配置”表中组织数据状态；
     * isorgmappingcomplete；1-已完成 0-未完成
     *
     * @param finishStatus 1-已完成 0-未完成
     */
    private void updateBaseInitConfig(String finishStatus) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // 当前组织id
        Object org = customParams.get("org");
        QFilter qFilter = new QFilter("org", "=", org);
        DynamicObject obj = BusinessDataServiceHelper
            .loadSingle("tam_base_init_config", "id,isorgmappingcomplete,pagestatus,modifytime,modifier", new QFilter[] {qFilter});
        // 赋值
        obj.set("isorgmappingcomplete", finishStatus);
        // pagestatus 小于3时才更新
        int pageStatus = obj.getInt("pagestatus");
        // Pagestatus only moves while below 3: finished gives 3, unfinished gives 2. At 3 or more
        // it is unchanged, so unmarking never lowers it; for example, pagestatus 3 with "0" stays
        // 3.
        if (pageStatus < 3) {
            obj.set("pagestatus", "1".equals(finishStatus) ? "3" : "2");
        }
        obj.set("modifytime", new Date());
        // Records the current time and the current request user as the last modifier.
        obj.set("modifier", RequestContext.getOrCreate().getCurrUserId());
        // 保存
        SaveServiceHelper.update(obj);
    }

    /**
     * 超链接点击-打开组织映射关系列表界面
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default hyperlink handling; every click opens the mapping list instead.
        args.setCancel(true);
        // org
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object org = customParams.get("org");
        drillListPage(customParams, org);
    }

    /**
     * 打开组织映射关系列表界面
     */
    private void drillListPage(Map<String, Object> customParams, Object org) {
        ListShowParameter param = new ListShowParameter();
        // 设置数据包
        String orgId = String.valueOf(org);
        // Adds listOrgId into the caller's custom-parameter map, which is then handed to the new
        // list.
        customParams.put("listOrgId", orgId);
        param.setFormId("bos_templatetreelist");
        param.setBillFormId("tctb_orgmaprelation");
        param.setCustomParams(customParams);
        // Opens in a new main tab rather than as a dialog.
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 按使用组织过滤
        QFilter qFilter = new QFilter("useorg", "=", Long.parseLong(orgId));
        param.getListFilterParameter().setQFilters(Collections.singletonList(qFilter));
        this.getView().showForm(param);
    }
}
