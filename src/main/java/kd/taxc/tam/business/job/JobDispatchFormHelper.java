/*
 * Starts background batch tasks from a form view by building a parameter map and handing it to
 * JobUtils.dispatch, along with a localized progress caption, the class name of the task to run,
 * the caller's callback id and class, and MyTaskClick as the handler for the progress entry. Each
 * method first sets the view's show-parameter app id to "tam", then stores its own payload. Each
 * also stores "executeTime" formatted by DateUtils.format, "executeType" as "2" and "userid" from
 * the current RequestContext. The methods differ only in payload keys, caption and task class.
 */
package kd.taxc.tam.business.job;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.taxc.bdtaxr.common.taxdeclare.dto.TaxableListDto;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.job.JobUtils;
import kd.taxc.bdtaxr.common.utils.json.JsonUtil;

import org.apache.commons.lang3.StringUtils;

public class JobDispatchFormHelper {
    /**
     * Serializes the whole taxable list to one JSON string under "taxableList", so the receiving
     * task gets the list as text rather than as objects; runs BatchSjjsTask.
     */
    public static void sendSjjsTaskMsg(List<TaxableListDto> taxableListDtos,Date executetime, IFormView view, String callbackId, String callBackClassName) {
        view.getFormShowParameter().setAppId("tam");
        Map<String,Object> businessParams = new HashMap<>();
        String taxableListDtojson = JsonUtil.toJson(taxableListDtos);
        businessParams.put("taxableList", taxableListDtojson);
        businessParams.put("executeTime", DateUtils.format(executetime));
        businessParams.put("executeType", "2");
        businessParams.put("userid", RequestContext.get().getUserId());
        JobUtils.dispatch(view,businessParams, ResManager.loadKDString("税金计算任务执行进度","JobDispatchFormHelper_0","taxc-tam"), "kd.taxc.tam.business.mq.declare.BatchSjjsTask",callbackId,callBackClassName, "kd.taxc.tam.business.job.MyTaskClick");
    }

    /**
     * Org ids are joined into one comma-separated string, e.g. [101, 102] becomes "101,102" and an
     * empty list becomes ""; runs BatchYbqdSjtbTask.
     */
    public static void sendSjtbTaskMsg(List<Long> orgList, Date executetime, IFormView view, String callbackId, String callBackClassName) {
        view.getFormShowParameter().setAppId("tam");
        String orgListString = StringUtils.join(orgList, ",");
        Map<String,Object> businessParams = new HashMap<>();
        businessParams.put("orgList", orgListString);
        businessParams.put("executeTime", DateUtils.format(executetime));
        businessParams.put("executeType", "2");
        businessParams.put("userid", RequestContext.get().getUserId());
        JobUtils.dispatch(view,businessParams, ResManager.loadKDString("数据同步任务执行进度","JobDispatchFormHelper_4","taxc-tam"), "kd.taxc.tam.business.mq.datasynchronize.BatchYbqdSjtbTask",callbackId,callBackClassName, "kd.taxc.tam.business.job.MyTaskClick");
    }

    /**
     * Same payload, caption and resource key as sendSjtbTaskMsg; only the task class differs
     * (BatchYjtqdSjtbTask), so both sync variants share one progress title.
     */
    public static void sendJTSjtbTaskMsg(List<Long> orgList, Date executetime, IFormView view, String callbackId, String callBackClassName) {
        view.getFormShowParameter().setAppId("tam");
        String orgListString = StringUtils.join(orgList, ",");
        Map<String,Object> businessParams = new HashMap<>();
        businessParams.put("orgList", orgListString);
        businessParams.put("executeTime", DateUtils.format(executetime));
        businessParams.put("executeType", "2");
        businessParams.put("userid", RequestContext.get().getUserId());
        JobUtils.dispatch(view,businessParams, ResManager.loadKDString("数据同步任务执行进度","JobDispatchFormHelper_4","taxc-tam"), "kd.taxc.tam.business.mq.datasynchronize.BatchYjtqdSjtbTask",callbackId,callBackClassName, "kd.taxc.tam.business.job.MyTaskClick");
    }

    /**
     * Adds the caller's category string unchanged next to the joined org ids; runs BatchDraftTask.
     */
    public static void sendDraftMsg(List<Long> orgList, String category,Date executetime, IFormView view, String callbackId, String callBackClassName) {
        view.getFormShowParameter().setAppId("tam");
        String orgListString = StringUtils.join(orgList, ",");
        Map<String,Object> businessParams = new HashMap<>();
        businessParams.put("orgList", orgListString);
        businessParams.put("category", category);
        businessParams.put("executeTime", DateUtils.format(executetime));
        businessParams.put("executeType", "2");
        businessParams.put("userid", RequestContext.get().getUserId());
        JobUtils.dispatch(view,businessParams, ResManager.loadKDString("底稿任务执行进度","JobDispatchFormHelper_2","taxc-tam"), "kd.taxc.tam.business.mq.draft.BatchDraftTask",callbackId,callBackClassName, "kd.taxc.tam.business.job.MyTaskClick");
    }
    /**
     * Like sendDraftMsg, but also sends "combineDeclare" as the string "false", so every declare
     * job started here is non-combined; runs BatchDeclareTask.
     */
    public static void sendDeclareMsg(List<Long> orgList, String category,Date executetime, IFormView view, String callbackId, String callBackClassName) {
        view.getFormShowParameter().setAppId("tam");
        String orgListString = StringUtils.join(orgList, ",");
        Map<String,Object> businessParams = new HashMap<>();
        businessParams.put("orgList", orgListString);
        businessParams.put("category", category);
        businessParams.put("executeTime", DateUtils.format(executetime));
        businessParams.put("executeType", "2");
        businessParams.put("combineDeclare", Boolean.FALSE.toString());
        businessParams.put("userid", RequestContext.get().getUserId());
        JobUtils.dispatch(view,businessParams, ResManager.loadKDString("申报表任务执行进度","JobDispatchFormHelper_3","taxc-tam"), "kd.taxc.tam.business.mq.declare.BatchDeclareTask",callbackId,callBackClassName, "kd.taxc.tam.business.job.MyTaskClick");
    }
    /**
     * The accrual date is stored under the shared "executeTime" key, not a key of its own, so the
     * task reads it the same way as the other methods' execute times.
     */
    public static void sendAccrualMsg(List<Long> orgList, String category,Date accrualDate, IFormView view, String callbackId, String callBackClassName) {
        view.getFormShowParameter().setAppId("tam");
        String orgListString = StringUtils.join(orgList, ",");
        Map<String,Object> businessParams = new HashMap<>();
        businessParams.put("orgList", orgListString);
        businessParams.put("category", category);
        businessParams.put("executeTime", DateUtils.format(accrualDate));
        businessParams.put("executeType", "2");
        businessParams.put("userid", RequestContext.get().getUserId());
        JobUtils.dispatch(view,businessParams, ResManager.loadKDString("计提底稿任务执行进度","JobDispatchFormHelper_1","taxc-tam"), "kd.taxc.tam.business.accrual.BatchAccrualTask",callbackId,callBackClassName, "kd.taxc.tam.business.job.MyTaskClick");
    }

    // 根据分类-组织一对一关系计提
    public static void sendAccrualMsgByCategoryOrgList(List<Map<String, Object>> categoryOrgList, Date accrualDate, IFormView view,
                                                       String callbackId,
                                                       String callBackClassName) {
        // Unlike sendAccrualMsg, the category-org pairs are put into the map as the list object
        // itself, not joined or serialized, under "categoryOrgList"; no "orgList" or "category"
        // key is set, although both methods run the same BatchAccrualTask.
        view.getFormShowParameter().setAppId("tam");
        Map<String, Object> businessParams = new HashMap<>();
        businessParams.put("categoryOrgList", categoryOrgList);
        businessParams.put("executeTime", DateUtils.format(accrualDate));
        businessParams.put("executeType", "2");
        businessParams.put("userid", RequestContext.get().getUserId());
        // Same caption text as sendAccrualMsg but loaded under a different resource key
        // (JobDispatchFormHelper_11).
        JobUtils.dispatch(view, businessParams,
                ResManager.loadKDString("计提底稿任务执行进度", "JobDispatchFormHelper_11", "taxc-tam"),
                "kd.taxc.tam.business.accrual.BatchAccrualTask", callbackId,
                callBackClassName, "kd.taxc.tam.business.job.MyTaskClick");
    }
}
