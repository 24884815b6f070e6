/*
 * Builds the parameter map for a monitored batch task from an explicit list rather than from a
 * query. buildTaskParams deserializes the taxableList JSON entry into TaxableListDto objects and
 * resolves userid and executeTime with defaults. It then has
 * TaskMessageBuilder.buildSonSjjsTaskMessage append sub-tasks for them. The returned map adds
 * fixed identifiers, executeType and the inherited taskId.
 */
package kd.taxc.tam.business.mq.declare;

import java.util.ArrayList;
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
import kd.taxc.bdtaxr.common.taxdeclare.dto.TaxableListDto;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.utils.json.JsonUtil;
import kd.taxc.tam.business.mq.TaskMessageBuilder;

import org.apache.commons.lang.StringUtils;

public class BatchSjjsTask extends AbstractTaskMonitor {

    private static final Log logger = LogFactory.getLog( BatchSjjsTask.class );

    private List<String> queryOrgList() {
        //查询纳税主体对应的组织
        TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainByIsTaxpayer();
        return result.getData( ).stream( ).map( o -> o.getString( "taxorg.id" ) )
                .collect( Collectors.toList() );
    }

    @Override
    public Map<String, Object> buildTaskParams(RequestContext requestContext, Map<String, Object> map) {
        // A missing or empty userid becomes 0, and a non-numeric value makes Long.parseLong throw.
        long userid = StringUtils.isNotEmpty((String) map.get("userid")) ? Long.parseLong( (String) map.get("userid") ) : 0;
        List<Map<String, Object>> subTasks = new ArrayList<>();
        // taxableList is required. A missing key makes toString throw NullPointerException, and
        // the value's text must be a JSON array of TaxableListDto.
        List<TaxableListDto> list = JsonUtil.fromJsonList( map.get("taxableList").toString(), TaxableListDto.class );
        Date executeTime = new Date();
        if (EmptyCheckUtils.isNotEmpty(map.get("executeTime"))) {
            // executeTime stays at the current time unless the map has a non-empty value.
            executeTime = DateUtils.stringToDate((String) map.get("executeTime"));
        }
        // An empty list skips the builder, leaving zero sub-tasks in the returned params.
        if(list.size()>0){
            TaskMessageBuilder.buildSonSjjsTaskMessage(list, subTasks, userid, executeTime);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("operater", userid);
        params.put("taskClassName", "kd.taxc.tam.business.mq.declare.BatchSjjsTask");
        params.put("appid", "bdtaxr");
        params.put("taskdefineId", "3F9Q9BWFTBHY");
        params.put("taskName", "BatchSjjsTask");
        String executeType = (String) map.get("executeType");
        // executeType defaults to "1" when it is absent or empty.
        params.put("executeType", StringUtils.isNotEmpty(executeType) ? executeType : "1");
        params.put("businessParams", null);
        params.put("taskId", this.taskId);
        params.put("subTasks", subTasks);
        logger.info("主任务taskId:{};批量税金计算参数：{};子任务数量：{}", this.taskId, params, subTasks.size());
        return params;
    }

    @Override
    public String buildNotification() {
        return ResManager.loadKDString( "正在执行的任务进度：", "BatchSjjsTask_0", "taxc-tam" );
    }
}
