/*
 * Runs as a scheduled task that recalculates tax declaration reports for the drafts whose ids
 * arrive in params under "draftIds". It loads the drafts and collects the report numbers of those
 * flagged as declared. It asks which of those reports still have billstatus A, and keeps only
 * drafts with no report or with a report in that status. Each kept draft becomes a declare request
 * and is recalculated in turn, with progress fed back after each one. The refusal text that the
 * filter leaves in the message field decides the success flag written back into params.
 */
package kd.taxc.tam.business.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.DeclareRequestService;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareReportService;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.DeclareRequestServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxDeclareReportServiceImpl;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.enums.TemplateEnum;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class TaskCenterFormRecalTask extends AbstractTask {

    /**
     * Written by needGenerateDeclare while the filter in execute runs, so it is set before the
     * success check at the end of execute reads it.
     */
    private String message;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // params must carry this list, because the toArray call below is made on it directly.
        List<Long> draftIds = (List<Long>) params.get("draftIds");

        // 已选草稿
        DynamicObject[] drafts = BusinessDataServiceHelper.load(draftIds.toArray(), MetadataServiceHelper.getDataEntityType("tam_draft_bill"));
        // 已经生成了申报表并未申报的草稿
        List<String> sbbnos = Arrays.stream(drafts).filter(d -> d.getBoolean("isdeclare") && StringUtil.isNotEmpty(d.getString("sbbno"))).map(d -> d.getString("sbbno")).collect(Collectors.toList());
        // 建单状态申报表
        List<String> stashSbbnos = doQueryStashStatusDeclare(sbbnos);
        // 未生成申报表，或申报表为暂存状态的草稿
        List<DynamicObject> needRecalDrafts = Arrays.stream(drafts).filter(d -> needGenerateDeclare(d, stashSbbnos)).collect(Collectors.toList());

        // 需要重算的草稿数量
        int total = needRecalDrafts.size();
        // Progress is count * 100 / total in integer arithmetic: with 3 drafts it reports 33, 66,
        // then 100. The loop body only runs when total is at least 1.
        int count = 0;

        TaxDeclareReportService taxDeclareReportService = new TaxDeclareReportServiceImpl();
        DeclareRequestService declareRequestService = new DeclareRequestServiceImpl();
        for (DynamicObject obj : needRecalDrafts) {
            // The draft's templatetype picks the template; its declare type, the org id and the
            // period dates fill the request built next.
            TemplateEnum templateEnum = TemplateEnum.getEnumByDraftType(obj.getString("templatetype"));
            DeclareRequestModel declareRequest = declareRequestService.buildFromParams(String.valueOf(obj.getLong("org.id")), templateEnum.getDeclareType(),
                    obj.getString("startdate"), obj.getString("enddate"));
            taxDeclareReportService.recalDeclare(SerializationUtils.toJsonString(declareRequest));
            count++;
            feedbackProgress(count * 100 / total,ResManager.loadKDString("数据计算中，请稍后","TaskCenterFormRecalTask_0","taxc-tam", new Object[0]), null);

        }

        // Any refusal recorded while filtering marks the whole run as failed, even though the kept
        // drafts were recalculated.
        if (StringUtil.isEmpty(message)){
            params.put("success","true");
        } else {
            params.put("success","false");
        }
        params.put("message",message);
        feedbackCustomdata(params);
    }

    // 查询建单状态申报表
    private List<String> doQueryStashStatusDeclare(List<String> sbbnos) {
        // Only reports whose billno is among the given numbers and whose billstatus is A come
        // back. No match gives an empty list, so every contains check in the filter then fails.
        QFilter qfilter = new QFilter("billno", "in", sbbnos).and(new QFilter("billstatus", "in", "A"));
        DynamicObject[] objs = BusinessDataServiceHelper.load("tcvat_nsrxx", "billno", new QFilter[]{qfilter});
        if (objs.length == 0){
            return new ArrayList<>();
        }
        return Arrays.asList(objs).stream().map(o -> o.getString("billno")).collect(Collectors.toList());
    }

    /**
     * A draft is kept unless isdeclare reads other than "false" and its sbbno is not a
     * stash-status report. A refused draft sets message to its refusal text; a kept draft leaves
     * message as it is, so a refusal is reported whatever the order of the drafts.
     */
    private boolean needGenerateDeclare(DynamicObject d, List<String> stashSbbnos) {
        // 已经生成申报表&&（非暂存状态）
        if (!"false".equals(d.getString("isdeclare")) && !stashSbbnos.contains(d.getString("sbbno"))) {
            message = String.format(ResManager.loadKDString("“%1$S”在“%2$S”至“%3$S”的申报表已提交审批，不支持修改","TaskCenterFormRecalTask_1","taxc-tam", new Object[0]), d.getString("org.name"), d.getString("startdate"), d.getString("enddate"));
            return false;
        }
        return true;
    }

}
