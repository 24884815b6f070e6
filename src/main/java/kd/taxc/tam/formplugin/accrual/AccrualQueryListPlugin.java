/*
 * List plugin for accrual draft records. setFilter limits the list to a fixed set of template
 * types plus the VAT accrual types. Clicking a bill number reloads the record and opens the draft
 * page for its template type. The "checkjtd" operation is limited to one selected row before it
 * runs; afterwards the provision-tax list is opened for that draft. The "new" operation opens the
 * add-accrual modal, with this plugin as its callback.
 */
package kd.taxc.tam.formplugin.accrual;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.showpage.PageShowCommon;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @description 计提底稿查询列表插件
 */
public class AccrualQueryListPlugin extends AbstractListPlugin {
    /**
     * Only "checkjtd" is checked: selecting more than one row cancels it with a tip. Selecting no
     * rows is not stopped here.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        ListSelectedRowCollection selectedRows = args.getListSelectedData();
        if (args.getSource() instanceof Donothing && StringUtil.equalsIgnoreCase("checkjtd", ((Donothing) args.getSource()).getOperateKey())) {
            //查看计提单时
            if (ObjectUtils.isNotEmpty(selectedRows) && selectedRows.size() > 1) {
                //只能选择一条数据
                args.setCancel(true);
                getView().showTipNotification(ResManager.loadKDString("请选择一条数据","AccrualQueryListPlugin_1","taxc-tam", new Object[0]));
            }
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the platform's default link handling, so only openAccrualPage decides what
        // opens.
        args.setCancel(true);
        String fieldName = args.getFieldName();
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();

        if ("billno".equals(fieldName)) {
            openAccrualPage(list);
        }
    }

    private void openAccrualPage(BillList list) {
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        // Reloads the full record by the clicked row's primary key, because the row itself does
        // not carry the template type.
        DynamicObject current = BusinessDataServiceHelper.loadSingle(currentSelectedRowInfo.getPrimaryKeyValue(), "tam_declare_main_tsd");
        String drafttype = current.getString("templatetype");
        // Income-tax draft types and the VAT accrual types open through the TemplateEnum draft
        // page; every other type is mapped to a tcret form below.
        if ((
                "draft_qysdsjb".equals(drafttype) || "sdsjt_bd".equals(drafttype)
                        || "sdsjt_jt".equals(drafttype) || TemplateTypeConstant.TCVAT_SJJT_TYPES.contains(drafttype)

        )) {
            openDraftPageOrDeclarePage(list, true);
        } else {

            // Starts with the fcs form and the switch has no default, so "cztdsys" and any
            // unlisted type open that form. For example, "yhs" maps to tcret_yhs_acccrual.
            String formId = "tcret_fcs_accrual_draft";
            switch (drafttype) {
                case "fcs":
                    formId = "tcret_fcs_accrual_draft";
                    break;
                case "cztdsys":
                    formId = "tcret_fcs_accrual_draft";
                    break;
                case "yhs":
                    formId = "tcret_yhs_acccrual";
                    break;
                case "hjbhs":
                    formId = "tcret_hbs_accrual_draft";
                    break;
                case "ccs":
                    formId = "tcret_ccs_accrual_draft";
                    break;
                case "szys":
                    formId = "tcret_szys_accrual_draft";
            }
            HashMap<String, Object> customParams = new HashMap<>();
            customParams.put("drafttype", drafttype);
            // Opens the record by its id in a new main tab in edit mode, passing the template type
            // as "drafttype".
            PageShowCommon.showBill(ShowType.MainNewTabPage,formId,current.get("id"),getView(),customParams,OperationStatus.EDIT);
       }
        }

    /**
     * Loads the record again by primary key and builds the draft-page parameters from it. The flag
     * picks the draft page or the declare page; this class only passes true.
     */
    private void openDraftPageOrDeclarePage(BillList list, boolean openDraftPage) {
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        DynamicObject object = BusinessDataServiceHelper.loadSingle(currentSelectedRowInfo.getPrimaryKeyValue(), "tam_declare_main_tsd");
        String templatetype = object.getString("templatetype");
        Map<String, Object> customParams = new HashMap<>(4);
        customParams.put("orgid", object.getDynamicObject("org").getString("id"));
        customParams.put("orgname", object.getDynamicObject("org").getString("name"));
        Date skssqq = object.getDate("skssqq");
        Date skssqz = object.getDate("skssqz");
        customParams.put("templatetype", templatetype);
        // Period start and end are passed as yyyy-MM-dd strings, and "draftpurpose" is fixed to
        // "sjjt".
        customParams.put("skssqq", DateUtils.format(skssqq, "yyyy-MM-dd"));
        customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
        customParams.put("taxationsys", object.getLong("taxsystem.id"));
        customParams.put("billno", object.getString("billno"));
        customParams.put("zt_type", object.getString("accountsettype"));
        customParams.put("draftpurpose", "sjjt");
        // The page id comes from the enum entry for the template type, so that type must have an
        // entry in TemplateEnum.
        TemplateEnum draftEnum = TemplateEnum.getEnumByDraftType(templatetype);
        FormShowParameter param = new FormShowParameter();
        if (openDraftPage) {
            param.setFormId(draftEnum.getDraftPage());
        } else {
            param.setFormId(draftEnum.getDeclarePage());
        }

        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        param.setCaption(ResManager.loadKDString("计提底稿编制","AccrualQueryListPlugin_3","taxc-tam", new Object[0]));
        getView().showForm(param);
    }


    /**
     * Only the skssqq column is reformatted: it shows the start-to-end range of skssqq and skssqz
     * in the current user's date format.
     */
    public void packageData(PackageDataEvent e) {
        DynamicObject data = e.getRowData();
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        if ("skssqq".equals(columnDesc.getKey())) {
            String date = DateUtils.getStartToEndDate(data.getDate("skssqq"), data.getDate("skssqz"), InteServiceHelper.getDateFormat(RequestContext.get().getCurrUserId()));
            e.setFormatValue(date);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        BillList billlist = this.getControl("billlistap");
        String operateKey = evt.getOperateKey();
        // "new" opens the add-accrual form modally with this plugin as callback; creating or
        // deleting a draft just refreshes the list.
        if ("new".equals(evt.getOperateKey())) {
            PageShowCommon.showForm(ShowType.Modal, "tam_add_accrual", this.getView(), null, this);
        } else if (StringUtil.equalsIgnoreCase(operateKey, "newjtd") || StringUtil.equalsIgnoreCase(operateKey, "deletejtd")) {
            billlist.refresh();
        } else if (StringUtil.equalsIgnoreCase(operateKey, "checkjtd")) {
            //新打开计提单
            String entityId = ((Donothing) evt.getSource()).getEntityId();
            // Only the first successful id is opened, matching the one-row limit in
            // beforeDoOperation; with no successful ids nothing opens.
            List<Object> ids = evt.getOperationResult().getSuccessPkIds();
            if (ObjectUtils.isNotEmpty(ids)) {
                // Loads only the bill number, org and tax system needed for the target list's
                // parameters.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(ids.get(0), entityId, "billno,org.id ,taxsystem.id,drafttype");
                openProvistonBillPage(dynamicObject.getString("org.id"), dynamicObject.getString("taxsystem.id"), dynamicObject.getString("billno"));
            }
        }
    }

    private void openProvistonBillPage(String orgId, String taxsystem, String draftBillNo) {
        ListShowParameter listShowParameter = new ListShowParameter();
        // Opens the itp_proviston_taxes list in a new tab, flagged as coming from a draft, with
        // the draft bill number passed as "entitynumber".
        listShowParameter.setBillFormId("itp_proviston_taxes");
        listShowParameter.setFormId("bos_list");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> hashMap = Maps.newHashMap();
        hashMap.put("isFromDraft", "true");
        hashMap.put("entitynumber", draftBillNo);
        hashMap.put("orgId", orgId);
        hashMap.put("taxsystem", taxsystem);
        listShowParameter.setCustomParams(hashMap);
        getView().showForm(listShowParameter);
    }

    public void setFilter(SetFilterEvent e) {
        // These types match the ones the hyperlink handler routes; VAT accrual types are added
        // from the shared constant.
        List<String> value = Lists.newArrayList("draft_qysdsjb","sdsjt_bd"
                ,"sdsjt_jt","yhs"
                ,"fcs","cztdsys"
                ,"ccs","hjbhs","szys");
        //所得税计提底稿加入增值税计提底稿
        value.addAll(TemplateTypeConstant.TCVAT_SJJT_TYPES);
        e.getQFilters().add(new QFilter("templatetype","in",value));
    }
}
