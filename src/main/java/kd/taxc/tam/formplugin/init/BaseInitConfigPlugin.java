/*
 * Drives a stepped initialisation wizard for one organisation, using that organisation's
 * tam_base_init_config row to choose the starting step and the toolbar state. afterCreateNewData
 * reads the org from the show parameters and picks a step, and loadContent embeds that step's
 * entity list into the tabcontent container, filtered by the org. Step controls, the next and
 * forward buttons, and an org change all move to a new step through loadContent. The page cache
 * links these handlers: FOCUS_PAGE is the step on screen, CONTENT_TAB is the embedded list's page
 * id, and PAGE_STATUS is the stored status. Each operation run on this form is replayed on the
 * embedded list by its operate key.
 */
package kd.taxc.tam.formplugin.init;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.DeclarePageType;
import kd.taxc.bdtaxr.common.taxdeclare.TaxStepsConstant;
import kd.taxc.bdtaxr.common.taxdeclare.draft.DraftStepsUtils;

/**
 * initPlugin->tam
 *
 */
public class BaseInitConfigPlugin extends AbstractFormPlugin {

    protected static final String ORG_SEL = "org";
    private static String BAR_KEY = "toolbarap";
    private static String TOOL_BAR_MARK = "toolbarmark";
    private static final String CONTENT_TAB = "tabcontent";
    private static final String NEXT_KEY = "next";
    private static final String FORWARD_KEY = "forward";
    private static final String MARK_FINISH = "markfinish";
    private static final String MARK_FETCHTYPE = "markfetchtype";
    private static final String MARK_SUMMARYTYPE = "marksummarytype";
    private static final String SYNC_MAPPING = "syncmapping";
    private static final String SYNC_SUMMARY = "syncsummary";
    private static final String SYNC_APPLYFORM = "syncapplyform";
    private static final String CLOSE = "close";
    /**
     * Page-cache key for the step currently shown, held as a string such as "3"; lastOrNextStep
     * and click read it.
     */
    protected static final String FOCUS_PAGE = "focuspage";
    protected static final String PAGE_STATUS = "pagestatus";

    @Override
    public void registerListener(EventObject e) {
        // Step controls must be keyed step1 to stepN, where N is the size of TAM_BASE_INIT, or
        // click never sees them.
        for (int step = 1; step <= TaxStepsConstant.TAM_BASE_INIT.size(); step++)
            this.addClickListeners(new String[]{"step" + step});
        this.addItemClickListeners(new String[]{BAR_KEY, TOOL_BAR_MARK});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Without a config row for the org the method returns here, so no step content is loaded.
        this.getModel().setValue(ORG_SEL, customParams.get(ORG_SEL));
        DynamicObject obj = this.queryBaseInitConfig(customParams.get(ORG_SEL));
        if (obj == null) return;
        String pageStatus = obj.getString(PAGE_STATUS);
        String isOrgComplete = obj.getString("isorgcomplete");
        getPageCache().put(PAGE_STATUS, pageStatus);
        // The cache keeps the stored status, the last finished step. When the org step is
        // complete, the next step opens instead: stored "2" opens step "3", stored "4" opens step
        // "5". Only a stored "5" (every step finished) wraps back to step "1". pagestatus must be
        // numeric or parseInt throws.
        if ("1".equals(isOrgComplete)) {
            if (Integer.parseInt(pageStatus) < 5) {
                pageStatus = String.valueOf(Integer.parseInt(pageStatus) + 1);
            }
        }
        // Tests the stored value rather than the possibly incremented one, so a stored "5" opens
        // step "1" whatever the org flag is.
        if (Integer.parseInt(obj.getString(PAGE_STATUS)) == 5) {
            pageStatus = "1";
        }
        this.loadContent(pageStatus, customParams.get(ORG_SEL));
    }

    /**
     * Re-queries the config on every load so button states follow the latest stored flags;
     * focusPage must be a key present in TAM_BASE_INIT.
     */
    private void loadContent(String focusPage, Object orgId) {
        DynamicObject obj = queryBaseInitConfig(orgId);
        this.lightenForStatus(focusPage, obj);
        DeclarePageType declarePageType = (DeclarePageType) TaxStepsConstant.TAM_BASE_INIT.get(focusPage);
        String entity = declarePageType.getEntity();
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(entity);
        FormConfig formConfig = FormMetadataCache.getListFormConfig(entity);
        param.setFormId(formConfig.getListFormId());
        param.getOpenStyle().setShowType(ShowType.InContainer);
        // The step's list form id comes from the entity's list metadata, and the list opens inside
        // the tabcontent container.
        param.setStatus(OperationStatus.ADDNEW);
        param.getOpenStyle().setTargetKey(CONTENT_TAB);
        // The org is passed on as custom parameter "org"; child list plugins read it back, as the
        // org group list plugin does through getCustomParam("org").
        Map<String, Object> customParams = new HashMap<>(4);
        customParams.put(ORG_SEL, orgId);
        param.setCustomParams(customParams);
        QFilter qFilter = new QFilter("org", "=", orgId);
        param.getListFilterParameter().setQFilters(Collections.singletonList(qFilter));
        this.getView().showForm(param);
        // Each load overwrites the stored page id, so doChildViewClick always targets the most
        // recently opened step list.
        this.getPageCache().put(CONTENT_TAB, param.getPageId());
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case NEXT_KEY:
            // Both keys share one handler: next adds one to the current step and forward subtracts
            // one.
            case FORWARD_KEY:
                lastOrNextStep(itemKey);
                break;
            case CLOSE:
                // Close refreshes the parent's billlistap list and pushes the pending client
                // actions to the parent; nothing happens without a parent view or that control.
                IFormView parentView = this.getView().getParentView();
                if (parentView != null) {
                    BillList billList = parentView.getControl("billlistap");
                    if (billList != null) {
                        billList.refreshData();
                        this.getView().sendFormAction(parentView);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Forwards each operation key, such as syncsummary or summary_group, to the embedded list,
        // where list plugins act on that list's selected rows.
        this.doChildViewClick(args.getOperateKey());
    }

    private void doChildViewClick(String itemKey) {
        IFormView childView = this.getView().getView(this.getPageCache().get(CONTENT_TAB));
        // The child view is null until a step has been loaded, or when the cached page id no
        // longer resolves.
        if (childView == null) return;
        BillList billList = childView.getControl("billlistap");
        // The embedded form must have a billlistap control; it is not null-checked here.
        billList.itemClick(itemKey, itemKey);
        this.getView().sendFormAction(childView);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        ChangeData[] changeData = e.getChangeSet();
        if (changeData == null || changeData.length == 0) return;
        String name = e.getProperty().getName();
        // Clearing the org puts the old value back, so the field cannot be left empty; a real
        // change reloads step "1".
        if (name.equals(ORG_SEL)) {//组织切换页面还原
            if (changeData[0].getNewValue() == null) {
                this.getModel().setValue(ORG_SEL, changeData[0].getOldValue());
            }
            DynamicObject obj = (DynamicObject) this.getModel().getValue(ORG_SEL);
            if (obj != null) {
                this.loadContent("1", obj.get("id"));
                this.getPageCache().put(FOCUS_PAGE, "1");
            }
        }
    }

    /**
     * 步骤onclick事件
     */
    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (key.startsWith("step")) {
            String step = key.replace("step", "");
            String focusPage = this.getPageCache().get(FOCUS_PAGE);
            // Clicking the step already on screen does nothing.
            if (step.equals(focusPage)) return;
            DynamicObject obj = (DynamicObject) this.getModel().getValue(ORG_SEL);
            // Assumes an org is selected; obj is not null-checked here.
            this.loadContent(step, obj.get("id"));
            this.getPageCache().put(FOCUS_PAGE, step);
        }
    }

    /**
     * 按步骤+状态显示toolbar按钮
     *
     * @param focusPage
     */
    private void lightenForStatus(String focusPage, DynamicObject mainConfig) {
        // With no config row, the steps reset using status "1" and only the per-step visibility
        // applies; bill-status and completion rules are skipped, and FOCUS_PAGE is not stored
        // here.
        String pageStatus = "1";
        if (mainConfig != null) pageStatus = mainConfig.getString(PAGE_STATUS);
        DraftStepsUtils.resetSteps(TaxStepsConstant.TAM_BASE_INIT.size(), focusPage, pageStatus, this.getView());
        this.setButtonVisibleByStep(focusPage);
        if (mainConfig == null) return;
        this.getPageCache().put(FOCUS_PAGE, focusPage);
        String billStatus = mainConfig.getString("billstatus");
        String isOrgComplete = mainConfig.getString("isorgcomplete");
        String isTaxMainComplete = mainConfig.getString("istaxmaincomplete");
        // Runs after setButtonVisibleByStep so that a non-draft bill can hide buttons the step had
        // shown.
        this.setButtonVisibleByBillStatus(billStatus);
        this.setButtonEnableByFinishStatus(focusPage, isOrgComplete, isTaxMainComplete);
    }

    /**
     * 按主配置维护状态更新按钮启用状态
     *
     * @param focusPage
     * @param isOrgComplete
     * @param isTaxMainComplete
     */
    private void setButtonEnableByFinishStatus(String focusPage, String isOrgComplete, String isTaxMainComplete) {
        // The tax-main block below runs last and overrides the org block. Example: org complete,
        // tax main not complete, step "3" gives markfinish enabled and sync or type-marking
        // disabled. Tax main complete enables markfinish and cancelfinish even on step "5".
        if ("1".equals(isOrgComplete)) {
            this.getView().setEnable(true, MARK_FINISH, "cancelfinish");
            if ("5".equals(focusPage)) {
                this.getView().setEnable(false, MARK_FINISH, "cancelfinish");
            }
        } else {
            this.getView().setEnable(false, SYNC_MAPPING, SYNC_SUMMARY, SYNC_APPLYFORM, MARK_FETCHTYPE, "fetch_none", "fetch_match", MARK_SUMMARYTYPE, "summary_none", "summary_group");
            if (!"1".equals(focusPage)) {
                this.getView().setEnable(false,MARK_FINISH, "cancelfinish");
            } else {
                this.getView().setEnable(true,MARK_FINISH, "cancelfinish");
            }
        }
        if ("1".equals(isTaxMainComplete)) {
            this.getView().setEnable(true, MARK_FINISH, "cancelfinish", SYNC_MAPPING, SYNC_SUMMARY, SYNC_APPLYFORM, MARK_FETCHTYPE, "fetch_none", "fetch_match", MARK_SUMMARYTYPE, "summary_none", "summary_group");
        } else {
            this.getView().setEnable(false, SYNC_MAPPING, SYNC_SUMMARY, SYNC_APPLYFORM, MARK_FETCHTYPE, "fetch_none", "fetch_match", MARK_SUMMARYTYPE, "summary_none", "summary_group");
        }
    }

    /**
     * 单据状态为非暂存状态，还原时，隐藏编辑按钮
     *
     * @param billStatus
     */
    private void setButtonVisibleByBillStatus(String billStatus) {
        // Any status other than "A" hides the editing buttons. Nothing here makes them visible
        // again; setButtonVisibleByStep does that on the next load.
        if (!"A".equals(billStatus)) {
            this.getView().setVisible(false, MARK_FINISH, SYNC_MAPPING, SYNC_SUMMARY, SYNC_APPLYFORM, MARK_FETCHTYPE, MARK_SUMMARYTYPE);
        }
    }

    /**
     * 按步骤简单控制toolbar按钮
     *
     * @param focuspage
     */
    private void setButtonVisibleByStep(String focuspage) {
        // An unknown step key leaves every button's visibility unchanged.
        switch (focuspage) {
            case "1":
                // Step "1" hides forward because there is no earlier step; step "5" hides next for
                // the same reason.
                this.getView().setVisible(Boolean.FALSE, FORWARD_KEY, MARK_FETCHTYPE, MARK_SUMMARYTYPE, SYNC_APPLYFORM, SYNC_MAPPING, SYNC_SUMMARY);
                this.getView().setVisible(Boolean.TRUE, NEXT_KEY, MARK_FINISH, CLOSE);
                break;
            case "2":
                this.getView().setVisible(Boolean.FALSE, MARK_FETCHTYPE, MARK_SUMMARYTYPE, SYNC_APPLYFORM, SYNC_MAPPING, SYNC_SUMMARY);
                this.getView().setVisible(Boolean.TRUE, FORWARD_KEY, NEXT_KEY, MARK_FINISH, CLOSE);
                break;
            case "3":
                this.getView().setVisible(Boolean.FALSE, MARK_SUMMARYTYPE, SYNC_APPLYFORM, SYNC_SUMMARY, MARK_FINISH);
                this.getView().setVisible(Boolean.TRUE, FORWARD_KEY, NEXT_KEY, MARK_FETCHTYPE, SYNC_MAPPING, CLOSE);
                break;
            case "4":
                this.getView().setVisible(Boolean.FALSE, MARK_FETCHTYPE, SYNC_APPLYFORM, SYNC_MAPPING, MARK_FINISH);
                this.getView().setVisible(Boolean.TRUE, FORWARD_KEY, NEXT_KEY, MARK_SUMMARYTYPE, SYNC_SUMMARY, CLOSE);
                break;
            case "5":
                this.getView().setVisible(Boolean.FALSE, NEXT_KEY, MARK_FETCHTYPE, MARK_SUMMARYTYPE, SYNC_APPLYFORM, SYNC_MAPPING, SYNC_SUMMARY);
                this.getView().setVisible(Boolean.TRUE, FORWARD_KEY, MARK_FINISH, SYNC_APPLYFORM, CLOSE);
                break;
            default:
                break;
        }
    }

    /**
     * 切换上一步下一步，及更新页面与状态
     *
     * @param itemKey
     */
    private void lastOrNextStep(String itemKey) {
        // FOCUS_PAGE must already hold a numeric step. For example, "3" with next loads "4". No
        // bounds are checked here; the ends depend on the step-based hiding of forward and next.
        String focusPage = this.getPageCache().get(FOCUS_PAGE);
        DynamicObject obj = (DynamicObject) this.getModel().getValue(ORG_SEL);
        if (obj == null) return;
        String newFocusPage;
        if (NEXT_KEY.equals(itemKey)) {
            newFocusPage = String.valueOf(Integer.parseInt(focusPage) + 1);
        } else {
            newFocusPage = String.valueOf(Integer.parseInt(focusPage) - 1);
        }
        this.loadContent(newFocusPage, obj.get("id"));
        this.getPageCache().put(FOCUS_PAGE, newFocusPage);
    }

    /**
     * Returns a plain query row holding only the listed fields, or nothing for an org without
     * config; callers treat null as no config.
     */
    private DynamicObject queryBaseInitConfig(Object orgId) {
        QFilter orgFilter = new QFilter("org", "=", orgId);
        return QueryServiceHelper.queryOne("tam_base_init_config", "id,billstatus,pagestatus,isorgcomplete,istaxmaincomplete", new QFilter[]{orgFilter});
    }

}
