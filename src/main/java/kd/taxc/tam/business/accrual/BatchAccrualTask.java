/*
 * Builds the parameter map for a batch task that generates accrual worksheets. Categories come
 * either from a "categoryOrgList" parameter or from a comma-separated "category" string, and a
 * blank string means every category. Taxable rows are then queried through the bdtaxr
 * AccrualListQueryService. The getter chosen fills accrualListEnums as a side effect, and
 * buildTaskParams then walks that list. For each category it hands the matching rows to
 * TaskMessageService, which appends one sub-task per row to the list returned under "subTasks".
 */
package kd.taxc.tam.business.accrual;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.business.taskmonitor.AbstractTaskMonitor;
import kd.taxc.bdtaxr.common.enums.AccrualListEnum;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.business.mq.helper.BatchGenerateTaskOrgQueryHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 批量生成计提底稿任务启动类
 */
public class BatchAccrualTask extends AbstractTaskMonitor {

    private final static Log logger = LogFactory.getLog(BatchAccrualTask.class);
    /**
     * TaskMessageService has no fields, so this single instance can serve every call to
     * buildTaskParams.
     */
    private TaskMessageService taskMessageService = new TaskMessageService();

    @Override
    public Map<String, Object> buildTaskParams(RequestContext requestContext, Map<String, Object> parameters) {
        String categoryParam = (String) parameters.get("category");
        String orgs = (String) parameters.get("orgList");
        // The execute time defaults to the current moment; a non-empty "executeTime" string
        // replaces it through DateUtils.stringToDate.
        Date executeTime = new Date();
        if(EmptyCheckUtils.isNotEmpty(parameters.get("executeTime"))){
            executeTime = DateUtils.stringToDate((String) parameters.get("executeTime"));
        }
        // Starts empty and is filled by whichever getter runs below; its insertion order fixes the
        // order in which sub-tasks are built.
        List<AccrualListEnum> accrualListEnums = new ArrayList<>();
        Object categoryOrgList = parameters.get("categoryOrgList");
        // When "categoryOrgList" is present it takes precedence, and the "category" and org
        // parameters are not consulted.
        List<Map<String, Object>> taxableList = categoryOrgList != null ? getTableListByCategoryOrgList((List<Map<String, Object>>) categoryOrgList,executeTime,accrualListEnums)
                : getTableList(categoryParam, parameters, executeTime, accrualListEnums);
        // Keeps only rows with a non-null org whose billstatus equals "nodata", grouped by
        // category; a row without a category lands under the key "".
        Map<Object, List<Map<String, Object>>> taxableMap = taxableList.stream().filter(a -> a.get("org") != null && Objects.equals(a.get("billstatus"),"nodata"))
                .collect(Collectors.groupingBy(a -> a.getOrDefault("category", "")));
        // A blank or missing userid becomes 0; a non-numeric value throws NumberFormatException.
        long userid = StringUtils.isNotEmpty((String) parameters.get("userid")) ? Long.parseLong((String) parameters.get("userid")) : 0;
        List<Map<String, Object>> subTasks = new ArrayList<>();
        for (AccrualListEnum accrualCateGory : accrualListEnums) {
            // When a category has no surviving rows, taxableMap.get returns null and build adds
            // nothing for it.
            taskMessageService.build(accrualCateGory, taxableMap.get(accrualCateGory.getCategory()),executeTime,subTasks,userid );
        }
        Map<String, Object> params = new HashMap<>();
        params.put("operater", userid);
        params.put("taskClassName", "kd.taxc.tam.business.accrual.BatchAccrualTask");
        params.put("appid", "bdtaxr");
        params.put("taskdefineId", "3+CVFCPJ8HAJ");
        params.put("taskName", "BatchAccrualTask");
        String executeType = (String) parameters.get("executeType");
        params.put("executeType", StringUtils.isNotEmpty(executeType) ? executeType : "1");
        params.put("businessParams", null);
        // taskId is not declared here and comes from AbstractTaskMonitor.
        params.put("taskId", taskId);
        params.put("subTasks", subTasks);
        logger.info("主任务taskId:{};批量生成计提底稿参数：{}",taskId,params);
        return params;
    }

    /**
     * Fills accrualListEnums from the comma-separated codes without duplicates and skips codes
     * that valueOfCateGory does not resolve, so "a,a,b" with only "a" known yields one entry. It
     * then queries rows for those category codes, the org ids and the execute time.
     */
    private List<Map<String, Object>> getTableList(String categoryParam, Map<String, Object> parameters, Date executeTime, List<AccrualListEnum> accrualListEnums) {
        if (StringUtils.isNotBlank(categoryParam)) {
            String[] categoryArray = categoryParam.split(",");
            for (String category : categoryArray) {
                AccrualListEnum accrualCateGory = AccrualListEnum.valueOfCateGory(category);
                if (accrualCateGory != null && !isExist(accrualCateGory, accrualListEnums)) {
                    accrualListEnums.add(accrualCateGory);
                }
            }
        } else {
            accrualListEnums.addAll(Arrays.asList(AccrualListEnum.values()));
        }
        List<String> categoryList = accrualListEnums.stream().map(AccrualListEnum::getCategory).collect(Collectors.toList());
        List<String> orgList = BatchGenerateTaskOrgQueryHelper.getOrgList(parameters);
        // Org ids arrive as strings and must all be numeric; any other value makes Long.parseLong
        // throw.
        List<Long> orgIds = orgList.stream().map(Long::parseLong).collect(Collectors.toList());
        return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "AccrualListQueryService", "query", new Object[]{orgIds, categoryList, executeTime});
    }

    /**
     * Each map must carry a "category"; String.valueOf turns a missing one into the text "null",
     * and only lookups that resolve to a constant are added. The whole list, unfiltered, goes to
     * queryTaxableList.
     */
    private List<Map<String, Object>> getTableListByCategoryOrgList(List<Map<String, Object>> categoryOrgList, Date executeTime, List<AccrualListEnum> accrualListEnums) {
        for (Map<String, Object> map : categoryOrgList) {
            AccrualListEnum accrualCateGory = AccrualListEnum.valueOfCateGory(String.valueOf(map.get("category")));
            if (accrualCateGory != null && !isExist(accrualCateGory, accrualListEnums)) {
                accrualListEnums.add(accrualCateGory);
            }
        }
        return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "AccrualListQueryService",
                "queryTaxableList", new Object[]{categoryOrgList, executeTime});
    }

    @Override
    public String buildNotification() {
        // The progress prefix is loaded from resource key BatchAccrualTask_0 in taxc-tam, with the
        // inline Chinese text as the default.
        return ResManager.loadKDString("正在执行的任务进度：", "BatchAccrualTask_0", "taxc-tam");
    }



    /**
     * Compares category codes rather than enum identity, so two constants sharing a code count as
     * the same; each check scans the whole list.
     */
    private boolean isExist(AccrualListEnum accrualCateGory, List<AccrualListEnum> accrualListEnums) {
        for (AccrualListEnum accrualListEnum : accrualListEnums) {
            if (accrualListEnum.getCategory().equals(accrualCateGory.getCategory())) return true;
        }
        return false;
    }
}
