/*
 * Form that collects tax orgs, a category and an accrual date, then dispatches an accrual job. On
 * confirm, each selected org is checked against the tax main orgs. Any org that fails blocks the
 * dispatch with an error listing its name; otherwise the job is sent through the parent view and
 * the form closes. The org selector is registered at initialize, so beforeF7Select can narrow its
 * list to permitted tax main orgs.
 */
package kd.taxc.tam.formplugin.accrual;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.tam.business.job.JobDispatchFormHelper;

public class TamAddAccrualPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void initialize() {
        MulBasedataEdit control = this.getControl("org");
        // Without this registration beforeF7Select would never fire, and the org list would not be
        // narrowed.
        control.addBeforeF7SelectListener(this);
    }

    @Override
    public void registerListener(java.util.EventObject e) {
        addClickListeners("btnok");
    }

    public void click(java.util.EventObject evt) {
        // Each element of the multi-select value holds the chosen org under "fbasedataid".
        MulBasedataDynamicObjectCollection orgs = (MulBasedataDynamicObjectCollection) getModel().getValue("org");
        List<Long> selectOrgList = orgs.stream().map(m -> m.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());

        // Keeps only the selected org ids that are tax main orgs.
        List<Long> orgList = TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIds(selectOrgList).getData();
        List<String> unableOrgNameList = orgs.stream().filter(m -> !orgList.contains(m.getDynamicObject("fbasedataid").getLong("id"))).map(m -> m.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.toList());

        // After removeAll, only the rejected ids remain. Example: with A and B selected and only A
        // returned, the error names B.
        selectOrgList.removeAll(orgList);
        if (selectOrgList.size() > 0) {
            StringBuilder builder = new StringBuilder(ResManager.loadKDString("当前税务组织", "TamAddAccrualPlugin_0", "taxc-tam", new Object[0]));
            for (String orgName : unableOrgNameList) {
                builder.append(
                        String.format(ResManager.loadKDString("【%s】", "TamAddAccrualPlugin_4", "taxc-tam", new Object[0]), orgName)
                );
            }
            builder.append(ResManager.loadKDString("未审核或不可用，无法执行当前操作。", "TamAddAccrualPlugin_3", "taxc-tam", new Object[0]));
            this.getView().showErrorNotification(builder.toString()
            );
            return;
        } else {
            // Accrual date and category are passed on as read, without checks here.
            Date accrualDate = (Date) getModel().getValue("accrualdate");
            String category = (String) getModel().getValue("category");
            // Sends the job through the parent view with callback key "categorydispatch" and this
            // class's name, then closes this form.
            JobDispatchFormHelper.sendAccrualMsg(orgList, category, accrualDate, this.getView().getParentView(), "categorydispatch", "kd.taxc.tam.formplugin.accrual.TamAddAccrualPlugin");
            this.getView().close();
        }
    }

    /**
     * The F7 list is narrowed to permitted orgs that are also tax main orgs, so no permitted orgs
     * leave it empty. No filter is set when the user has all-org permission or the permission
     * result is empty.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Permission is read for the tam app, the itp_draft_query_list form and a fixed permission
        // item id.
        HasPermOrgResult permOrgResult = PermissionUtils.getAllPermOrgs("tam", "itp_draft_query_list", "47156aff000000ac");
        if (EmptyCheckUtils.isNotEmpty(permOrgResult) && !permOrgResult.hasAllOrgPerm()) {
            List<Long> permorgList = permOrgResult.getHasPermOrgs();
            List<Long> orgList = TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIds(permorgList).getData();
            ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
            listShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
        }
    }

}
