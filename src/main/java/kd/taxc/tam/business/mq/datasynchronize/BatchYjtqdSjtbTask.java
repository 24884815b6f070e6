/*
 * Builds the parameter map for a monitored batch task whose sub-task messages come from
 * TaskMessageBuilder.buildSonYjtqdTbTaskMessage. buildTaskParams reads userid, executeTime,
 * orgList and executeType from the caller's map and falls back to a default for each. When no
 * orgList is given, it uses queryOrgList, which asks the tax main-data service for taxpayer
 * records. The builder appends sub-tasks to a list that is returned with fixed task identifiers
 * and the inherited taskId.
 */
package kd.taxc.tam.business.mq.datasynchronize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.taskmonitor.AbstractTaskMonitor;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.business.mq.TaskMessageBuilder;

import org.apache.commons.lang.StringUtils;

public class BatchYjtqdSjtbTask extends AbstractTaskMonitor {

    private static final Log logger = LogFactory.getLog( BatchYjtqdSjtbTask.class );

    /**
     * Returns the "taxorg.id" string of each record from queryTaxcMainByIsTaxpayer, in the order
     * the service returns them.
     */
    private List<String> queryOrgList() {
        //查询纳税主体对应的组织
        TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainByIsTaxpayer();
        return result.getData( ).stream( ).map( o -> o.getString( "taxorg.id" ) )
                .collect( Collectors.toList() );
    }

    @Override
    public Map<String, Object> buildTaskParams(RequestContext requestContext, Map<String, Object> map) {
        // A missing or empty userid becomes 0. A non-numeric value makes Long.parseLong throw
        // NumberFormatException, and a non-String value fails the cast.
        long userid = StringUtils.isNotEmpty((String) map.get("userid")) ? Long.parseLong((String) map.get("userid")) : 0;
        Date executeTime = new Date();
        // executeTime stays at the current time unless the map has a non-empty value, which
        // DateUtils.stringToDate then parses.
        if (EmptyCheckUtils.isNotEmpty(map.get("executeTime"))) {
            executeTime = DateUtils.stringToDate((String) map.get("executeTime"));
        }
        String orgs = (String) map.get("orgList");
        List<String> orgList = null;
        // A null, empty or whitespace-only orgList selects every taxpayer organization. Otherwise
        // the string is split on commas without trimming, so "101, 102" yields "101" and " 102".
        if (StringUtils.isBlank(orgs)) {
            orgList = queryOrgList();
        } else {
            orgList = Arrays.stream(orgs.split(",")).collect(Collectors.toList());
        }
        List<Map<String, Object>> subTasks = new ArrayList<>();
        // With no organizations the builder is not called, and the returned params carry an empty
        // subTasks list.
        if (orgList.size() > 0) {
            TaskMessageBuilder.buildSonYjtqdTbTaskMessage(orgList, subTasks, userid, executeTime);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("operater", userid);
        params.put("taskClassName", "kd.taxc.tam.business.mq.datasynchronize.BatchYjtqdSjtbTask");
        params.put("appid", "tam");
        params.put("taskdefineId", "3Q3E9A86BZ3M");
        params.put("taskName", "BatchYjtqdSjtbTask");
        String executeType = (String) map.get("executeType");
        // executeType defaults to "1" when it is absent or empty.
        params.put("executeType", StringUtils.isNotEmpty(executeType) ? executeType : "1");
        params.put("businessParams", null);
        params.put("taskId", this.taskId);
        params.put("subTasks", subTasks);
        logger.info("主任务taskId:{};批量更新应计提清单参数：{};子任务数量：{}", this.taskId, params, subTasks.size());
        return params;
    }

    @Override
    public String buildNotification() {
        // Loads the same localized text under the same resource key as BatchYbqdSjtbTask.
        return ResManager.loadKDString( "正在执行的任务进度：", "BatchYbqdSjtbTask_0", "taxc-tam" );
    }
}
