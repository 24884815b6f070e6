/*
 * Confirms the manual creation of drafts or declaration forms for the tax organizations chosen in
 * a multi-select org field. The "type" custom parameter, "draft" or "declare", decides which type
 * field is shown and required, which bill entity the org picker's permission check uses, and which
 * dispatch helper OK calls. On OK, selected orgs that the tax main-data service does not return
 * are listed in an error and nothing is dispatched. Otherwise the orgs the service returned are
 * dispatched through the grandparent view, then the parent view and the dialog close.
 */
package kd.taxc.tam.formplugin.draft;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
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

/**
 * Registers itself on the org field in initialize so beforeF7Select can filter that picker.
 */
public class TamHandAddConfirmDialogPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners("btnok");
	}

	@Override
	public void initialize() {

		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		String type = (String)customParams.get("type");
		// When type is neither value, both type fields stay visible, neither is made required and
		// the title is unchanged. Only "declare" sets a new title.
		if ("draft".equals(type)) {
			this.getView().setVisible(false, new String[] {"declaretype"});
			setMustInput("drafttype");
		} else if("declare".equals(type)) {
			this.getView().setVisible(false, new String[] {"drafttype"});
			setMustInput("declaretype");
			LocaleString title = new LocaleString();
			title.setLocaleValue_zh_CN(ResManager.loadKDString("新增申报表",
					"TamHandAddConfirmDialogPlugin_0", "taxc-tam"));
			this.getView().setFormTitle(title);
        }
        MulBasedataEdit control = this.getControl("org");
        control.addBeforeF7SelectListener(this);
    }

    /**
     * Marks the field required on the edit control and on the model property, so the marker and
     * the property metadata agree.
     */
    private void setMustInput(String fieldKey) {
        FieldEdit control = this.getControl(fieldKey);
        control.setMustInput(true);
        FieldProp property = (FieldProp) this.getModel().getProperty(fieldKey);
        property.setMustInput(true);
    }

    @Override
	public void click(EventObject evt) {
		Control control = (Control)evt.getSource();
		String itemKey = control.getKey();
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		String type = (String)customParams.get("type");
        if ("btnok".equals(itemKey)) {
            // 首先判断选择组织中，是否存在未审核或停用组织
            MulBasedataDynamicObjectCollection orgs = (MulBasedataDynamicObjectCollection) this.getModel().getValue("org");
            // Each row of the multi-basedata field holds the chosen org under "fbasedataid"; its
            // id is collected here.
            List<Long> selectOrgList = orgs.stream().map(m -> m.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
            List<Long> orgList = TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgIds(selectOrgList).getData();
            List<String> unableOrgNameList = orgs.stream().filter(m -> !orgList.contains(m.getDynamicObject("fbasedataid").getLong("id"))).map(m -> m.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.toList());
            // After the removal, only selected ids the service did not return remain. For example,
            // selecting 1, 2 and 3 when the service returns 1 and 3 leaves 2, whose name is
            // reported.
            selectOrgList.removeAll(orgList);
            if (selectOrgList.size() > 0) {
                StringBuilder builder = new StringBuilder(ResManager.loadKDString("当前税务组织", "TamHandAddConfirmDialogPlugin_1", "taxc-tam"));
                for (String orgName : unableOrgNameList) {
                    builder.append(String.format(ResManager.loadKDString("【%s】 ", "TamHandAddConfirmDialogPlugin_5", "taxc-tam"), orgName));
                }
                builder.append(ResManager.loadKDString("未审核或不可用，无法执行当前操作。", "TamHandAddConfirmDialogPlugin_4", "taxc-tam"));
                this.getView().showErrorNotification(builder.toString());
                return;
            }

            Date executetime = (Date)this.getModel().getValue("executetime");
            IFormView view = this.getView();
            IFormView parentView = this.getView().getParentView();
            // Requires the dialog to sit two levels below another view. The helper is given that
            // grandparent view, and the parent and this dialog are closed afterwards.
            IFormView grandParentView = this.getView().getParentView().getParentView();
            if ("draft".equals(type)) {
                //手工生成草稿
                String drafttype = (String)this.getModel().getValue("drafttype");
                // Passes only the org ids the service returned, together with the chosen draft
                // type and execute time.
                JobDispatchFormHelper.sendDraftMsg(orgList, drafttype, executetime, grandParentView,"draftdispatch2","kd.taxc.tam.formplugin.draft.TamHandAddConfirmDialogPlugin");
            } else if("declare".equals(type)) {
				//手工生成申报表
				String declaretype = (String)this.getModel().getValue("declaretype");
				JobDispatchFormHelper.sendDeclareMsg(orgList, declaretype, executetime, grandParentView,"declaredispatch2","kd.taxc.tam.formplugin.draft.TamHandAddConfirmDialogPlugin");
			}
			parentView.close();
			view.close();
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		Map<String, Object> customParams = formShowParameter.getCustomParams();
		String type = (String)customParams.get("type");
		// Draft mode checks permission on the draft bill entity and declare mode on the declare
		// bill entity.
		String entity = "tam_draft_bill";
		if("declare".equals(type)){
			entity = "tam_declare_bill";
		}

		// Asks the permission utility, for app "tam" and the chosen entity, which orgs the user
		// may use under the fixed permission item id.
		HasPermOrgResult permOrgResult = PermissionUtils.getAllPermOrgs("tam", entity, "47156aff000000ac");
		// The F7 list is restricted to the permitted set, empty or not, when the user lacks all-org
		// permission. Otherwise it stays unfiltered.
		if (EmptyCheckUtils.isNotEmpty(permOrgResult) && !permOrgResult.hasAllOrgPerm()) {
			List<Long> orgList = permOrgResult.getHasPermOrgs();
			ListShowParameter listShowParameter = (ListShowParameter)evt.getFormShowParameter();
			listShowParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
		}
	}
}
