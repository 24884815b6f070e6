/*
 * Builds the parameter map for a batch draft-generation task. It splits the comma-separated
 * category codes, or takes every DraftCateGory when none are given, and resolves organizations
 * through BatchGenerateTaskOrgQueryHelper. It then queries the taxable list through the bdtaxr
 * TaxableListService. Rows with an org and the DRAFTSTATUS_WBZ draft status are grouped by
 * category, and TaskMessageBuilder appends each category's sub-task messages to one shared list.
 * That list goes into the result together with fixed task metadata and the taskId inherited from
 * AbstractTaskMonitor.
 */
package kd.taxc.tam.business.mq.draft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.business.taskmonitor.AbstractTaskMonitor;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.DraftCateGory;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.dto.TaxableListDto;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.business.mq.TaskMessageBuilder;
import kd.taxc.tam.business.mq.helper.BatchGenerateTaskOrgQueryHelper;

import org.apache.commons.lang.StringUtils;

public class BatchDraftTask extends AbstractTaskMonitor {

    private static final Log logger = LogFactory.getLog(BatchDraftTask.class);

    @Override
    public Map<String, Object> buildTaskParams(RequestContext requestContext, Map<String, Object> map) {
        // Category codes come comma-separated; a code that valueOfCode cannot resolve returns null
        // and is silently dropped, so "A,unknown" yields only A's category.
        String categoryParam = (String)map.get("category");
        List<DraftCateGory> categorys = new ArrayList<>();
        if(StringUtils.isNotBlank(categoryParam)){
            String[] categoryArray = categoryParam.split(",");
            for(String category: categoryArray){
               DraftCateGory draftCateGory = DraftCateGory.valueOfCode(category);
                if(null != draftCateGory){
                    categorys.add(draftCateGory);
                }
            }
        } else {
            categorys = Arrays.asList(DraftCateGory.values());
        }
        List<String> orgList = BatchGenerateTaskOrgQueryHelper.getOrgList(map);
        Date executeTime = new Date();
        // Without an executeTime string the task runs against the current moment.
        if(EmptyCheckUtils.isNotEmpty(map.get("executeTime"))){
            executeTime = DateUtils.stringToDate((String)map.get("executeTime"));
        }
        // A userid string must be numeric or parseLong throws; when it is empty the current
        // request user is used instead.
        long userid = StringUtils.isNotEmpty((String) map.get("userid"))?Long.parseLong((String)map.get("userid")):requestContext.getCurrUserId();
        //封装参数
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> subTasks = new ArrayList<>();
        List<String> categorySet = categorys.stream().map(c -> c.getCategory()).collect(Collectors.toList());
        // Org ids from the helper are strings and must parse as longs, otherwise the whole build
        // fails with NumberFormatException.
        List<Long> orgCollect = orgList.stream().map(orgId -> Long.parseLong(orgId)).collect(Collectors.toList());
        // 查询应征目录信息
        List<Map<String, Object>> taxableList = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr",
                "TaxableListService", "queryTimely", new Object[]{orgCollect,null,categorySet,executeTime,1});
        // Rows lacking an org or not in the DRAFTSTATUS_WBZ draft status are discarded before
        // grouping; rows without a dgcategory key fall into the "" group, which no category
        // matches.
        Map<Object, List<Map<String, Object>>> taxableMap = taxableList.stream().filter(taxable -> null != taxable.get("org")&&Objects.equals(taxable.get("draftstatus"), TaxableListDto.DRAFTSTATUS_WBZ)).collect(Collectors.groupingBy(taxable -> taxable.getOrDefault("dgcategory", "")));
        for(DraftCateGory draftCateGory:categorys){
            // A category with no matching rows passes null to the builder rather than an empty
            // list.
            TaskMessageBuilder.buildSonDraftTaskMessageByList(draftCateGory,taxableMap.get(draftCateGory.getCategory()), executeTime, subTasks,userid);
        }
        //生成底稿子任务
        params.put("operater", userid);
        params.put("taskClassName","kd.taxc.tam.business.mq.draft.BatchDraftTask");
        params.put("appid","bdtaxr");
        params.put("taskdefineId","2O/+75P9AO8U");
        params.put("taskName","batchDraftTask111");
        String executeType = (String)map.get("executeType");
        // The execute type falls back to "1" when the caller omits it.
        params.put("executeType",StringUtils.isNotEmpty(executeType)?executeType:"1");
        params.put("businessParams", null);
        params.put("taskId", taskId);
        params.put("subTasks", subTasks);
        logger.info("主任务taskId:{};批量生成底稿参数：{}",taskId, params);
        return params;
    }

    @Override
    public String buildNotification() {
        return ResManager.loadKDString("正在执行的任务进度：","BatchDraftTask_0","taxc-tam");
    }


    private List<String> queryOrgList(){
        TaxResult<List<DynamicObject>> taxResult = TaxcMainDataServiceHelper.queryTaxcMainByIsTaxpayer();
        return taxResult.getData().stream().map(o -> o.getString("taxorg.id")).collect(Collectors.toList());
    }
}
