/*
 * Builds the parameter map for a monitored batch declaration task and fills its subTasks list in
 * one of two ways. When tamDraftBillIds is given, the listed tam_draft_bill rows are loaded and
 * passed to TaskMessageBuilder.buildSonDeclareTaskMessage. Otherwise the categories and
 * organizations are resolved and the bdtaxr TaxableListService is called for taxable-list rows.
 * Those rows are filtered, grouped by category and handed to
 * TaskMessageBuilder.buildSonDeclareTaskMessageByList once per category. Both paths return fixed
 * task identifiers, the operator id and the inherited taskId.
 */
package kd.taxc.tam.business.mq.declare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.business.taskmonitor.AbstractTaskMonitor;
import kd.taxc.bdtaxr.common.enums.DeclareCateGory;
import kd.taxc.bdtaxr.common.taxdeclare.dto.TaxableListDto;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.business.mq.TaskMessageBuilder;
import kd.taxc.tam.business.mq.helper.BatchGenerateTaskOrgQueryHelper;

import org.apache.commons.lang.StringUtils;

public class BatchDeclareTask extends AbstractTaskMonitor {

    private static final Log logger = LogFactory.getLog( BatchDeclareTask.class );

    @Override
    public Map<String, Object> buildTaskParams(RequestContext requestContext, Map<String, Object> map) {
        long userid = StringUtils.isNotEmpty((String) map.get("userid")) ? Long.parseLong((String) map.get("userid")) : 0;
        List<Map<String, Object>> subTasks = new ArrayList<>();
        String ids = (String) map.get("tamDraftBillIds");
        // Draft-bill path: ids must be comma-separated longs. category, orgList, executeTime and
        // combineDeclare are not read in this branch.
        if (StringUtils.isNotEmpty(ids)) {
            List<Long> idList = Arrays.stream(ids.split(",")).map(Long::parseLong).collect(Collectors.toList());
            DynamicObjectCollection draftList = QueryServiceHelper.query("tam_draft_bill", "org,startdate,enddate,drafttype", new QFilter[]{new QFilter("id", "in", idList)});
            TaskMessageBuilder.buildSonDeclareTaskMessage(draftList, subTasks, userid);
        } else {
            String categoryParam = (String) map.get("category");
            List<DeclareCateGory> categorys = new ArrayList<>();
            // Codes that DeclareCateGory.valueOfCode does not recognise are skipped. If none
            // match, categorys stays empty, the loop below builds nothing and subTasks is empty.
            if (StringUtils.isNotBlank(categoryParam)) {
                String[] categoryArray = categoryParam.split(",");
                for (String category : categoryArray) {
                    DeclareCateGory declareCateGory = DeclareCateGory.valueOfCode(category);
                    if (declareCateGory != null) {
                        categorys.add(declareCateGory);
                    }
                }
            } else {
                // No category filter means every DeclareCateGory value is used.
                categorys = Arrays.asList(DeclareCateGory.values());
            }
            // Each organization string returned here must parse as a long at the orgCollect step,
            // or Long.parseLong throws.
            List<String> orgList = BatchGenerateTaskOrgQueryHelper.getOrgList(map);
            Date executeTime = new Date();
            if (EmptyCheckUtils.isNotEmpty(map.get("executeTime"))) {
                executeTime = DateUtils.stringToDate((String) map.get("executeTime"));
            }
            Boolean combineDeclare = Boolean.FALSE;
            // Boolean.parseBoolean gives true only for "true" in any letter case. Every other
            // non-empty value leaves combineDeclare false.
            if (EmptyCheckUtils.isNotEmpty(map.get("combineDeclare"))) {
                combineDeclare = Boolean.parseBoolean((String) map.get("combineDeclare"));
            }
            List<String> categorySet = categorys.stream().map(a -> a.getCategory()).collect(Collectors.toList());
            List<Long> orgCollect = orgList.stream().map(Long::parseLong).collect(Collectors.toList());
            // Calls queryTimely remotely with the organization ids, the category codes, null,
            // executeTime and 2, and casts the result to a list of row maps.
            List<Map<String, Object>> taxableList = (List) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "TaxableListService", "queryTimely", new Object[]{orgCollect, categorySet, null, executeTime, 2});
            // Keeps rows that have an org and whose declarestatus equals DECLARESTATUS_WBZ, then
            // groups them by sbbcategory. Rows without that key are grouped under "".
            Map<Object, List<Map<String, Object>>> taxableMap = taxableList.stream().filter(a -> a.get("org") != null && Objects.equals(a.get("declarestatus"), TaxableListDto.DECLARESTATUS_WBZ)).collect(Collectors.groupingBy(a -> a.getOrDefault("sbbcategory", "")));
            for (DeclareCateGory declareCateGory : categorys) {
                // taxableMap.get returns null for a category with no matching rows, and the
                // builder receives that null.
                TaskMessageBuilder.buildSonDeclareTaskMessageByList(declareCateGory, taxableMap.get(declareCateGory.getCategory()), executeTime, combineDeclare, subTasks, userid);
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("operater", userid);
        params.put("taskClassName", "kd.taxc.tam.business.mq.declare.BatchDeclareTask");
        // appid here is "bdtaxr", whereas the data-synchronize tasks use "tam".
        params.put("appid", "bdtaxr");
        params.put("taskdefineId", "2NQ73WR=MKQU");
        params.put("taskName", "BatchDeclareTask");
        String executeType = (String) map.get("executeType");
        params.put("executeType", StringUtils.isNotEmpty(executeType) ? executeType : "1");
        params.put("businessParams", null);
        params.put("taskId", this.taskId);
        params.put("subTasks", subTasks);
        logger.info("主任务taskId:{};批量生成申报表参数：{};子任务数量：{}", this.taskId, params, subTasks.size());
        return params;
    }

    @Override
    public String buildNotification() {
        return ResManager.loadKDString("正在执行的任务进度：", "BatchDeclareTask_0", "taxc-tam");
    }
}
