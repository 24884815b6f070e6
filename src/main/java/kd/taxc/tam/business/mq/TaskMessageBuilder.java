/*
 * Turns tax-declaration, draft, sync and data-receive work items into sub-task maps that each name
 * a task class, a task definition, the operator and the tax organisation, plus a nested
 * businessParams map of string-keyed parameters. Every public builder appends its sub-tasks to the
 * caller's subTasks list rather than returning them, so one list can collect sub-tasks from
 * several calls. The declaration and data-receive builders first pick a split: one sub-task per
 * taxable item, or one per organisation plus tax authority for the three merged categories. Two
 * private fill helpers write the fixed fields those split paths share.
 */
package kd.taxc.tam.business.mq;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.taxc.bdtaxr.common.enums.DeclareCateGory;
import kd.taxc.bdtaxr.common.enums.DraftCateGory;
import kd.taxc.bdtaxr.common.taxdeclare.dto.TaxableListDto;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 任务消息构造类
 *
 */
public class TaskMessageBuilder {

    /**
     * 构造申报子任务（集合）
     * 规则：除统一申报外，其他按照单个子任务规则拆分
     */
    public static Map<String,Object> buildSonDeclareTaskMessageByList(DeclareCateGory declareCateGory, List<Map<String, Object>> taxableList, Date executeTime, Boolean combineDeclare, List<Map<String, Object>> subTasks, long currUserId){
        // The returned map is never filled; callers get their sub-tasks only through the entries
        // appended to subTasks.
        Map<String,Object> param = new HashMap<>();
        // 有需要申报的征收项目才需要加入子任务
        if(taxableList!=null && taxableList.size()>0) {
            // 非统一申报种类，采用按单个征收项目拆分子任务
            if (DeclareCateGory.CCXWS != declareCateGory&&DeclareCateGory.QTSFTYSBB != declareCateGory&&DeclareCateGory.QTSF_FSSTYSBB != declareCateGory) {
                for (Map<String, Object> taxable : taxableList) {
                    Map<String, Object> businessParams = new HashMap<>();
                    // The start and end dates are formatted only when present; a missing date is
                    // stored as null rather than passed to the formatter.
                    businessParams.put("startdate", taxable.get("skssqq")!=null?DateUtils.format((Date) taxable.get("skssqq")):null);
                    businessParams.put("enddate", taxable.get("skssqz")!=null?DateUtils.format((Date) taxable.get("skssqz")):null);
                    businessParams.put("taxcatetory", taxable.get("taxcatetory"));
                    // A missing tax authority is sent as the string "0", so the key is always
                    // present and always a string.
                    businessParams.put("taxauthority",taxable.get("taxauthority")==null?"0":String.valueOf(taxable.get("taxauthority")));
                    // 填充子任务属性
                    Map<String, Object> subTask = fillDeclareParams(declareCateGory,executeTime,combineDeclare,currUserId,taxable,businessParams);
                    subTasks.add(subTask);
                }
            } else {
                //组织+征收机关 维度进行合并子任务
                Function<Map<String, Object>, String> groupCondition = item->{
                    // The two values are concatenated with no separator, so org 100 with authority
                    // 7 gives "1007". Missing values become "null", giving "nullnull" when both
                    // are absent.
                    return String.valueOf(item.get("org")) + String.valueOf(item.get("taxauthority"));
                };
                Map<String, List<Map<String, Object>>> collect = taxableList.stream().collect(Collectors.groupingBy(groupCondition));
                for (List<Map<String, Object>> mapList : collect.values()) {
                    // Only the first item of each group supplies the org. Merged sub-tasks carry
                    // no dates or tax category in businessParams, only the tax authority and the
                    // shared fields.
                    Map<String,Object> taxable = mapList.get(0);
                    Map<String,Object> businessParams = new HashMap<>();
                    businessParams.put("taxauthority",taxable.get("taxauthority")==null?"0":String.valueOf(taxable.get("taxauthority")));
                    Map<String, Object> subTask = fillDeclareParams(declareCateGory,executeTime,combineDeclare,currUserId,taxable,businessParams);
                    subTasks.add(subTask);
                }
            }
        }
        return param;
    }

    /**
     * Adds the common declaration fields to the caller's businessParams map and nests it in a new
     * sub-task. The taxable map must hold a non-null org, and combineDeclare must be non-null,
     * because toString is called on both.
     */
    private static Map<String, Object> fillDeclareParams(DeclareCateGory declareCateGory, Date executeTime, Boolean combineDeclare, long currUserId, Map<String,Object> taxable, Map<String,Object> businessParams) {
        Map<String,Object> subTask = new HashMap<>();
        subTask.put("operater",currUserId);
        subTask.put("taskClassName","kd.taxc.bdtaxr.business.task.SingleDeclareTask");
        subTask.put("appid","bdtaxr");
        subTask.put("taskdefineId","3DGAL77IM9A/");
        Object org = taxable.get("org");
        subTask.put("taxorg",org);
        subTask.put("taskName","SingleDeclareTask");
        // Category and appid come from the enum constant, not from the taxable item, so every
        // sub-task from one call shares them.
        businessParams.put("category", declareCateGory.getCategory());
        businessParams.put("appid", declareCateGory.getAppId());
        businessParams.put("datatype", "schedule");
        businessParams.put("orgid", org.toString());
        businessParams.put("executetime", DateUtils.format(executeTime));
        businessParams.put("combinedeclare",combineDeclare.toString());
        subTask.put("businessParams",businessParams);
        return subTask;
    }

    /**
     * 构造底稿子任务
     */
    public static Map<String,Object> buildSonDraftTaskMessageByList(DraftCateGory draftCateGory, List<Map<String,Object>> taxableList, Date executeTime, List<Map<String, Object>> subTasks, Long userId){
        // The returned map is always empty; each taxable item yields exactly one draft sub-task
        // appended to subTasks, and an empty or null list adds nothing.
        Map<String,Object> param = new HashMap<>();
        // 有需要申报的征收项目才需要加入子任务
        if(taxableList!=null && taxableList.size()>0) {
            for (Map<String, Object> taxable : taxableList) {
                Map<String,Object> subTask = new HashMap<>();
                subTask.put("operater",userId);
                subTask.put("taskClassName","kd.taxc.bdtaxr.business.task.SingleDaftTask");
                subTask.put("appid","bdtaxr");
                subTask.put("taskdefineId","36XFN9HT+/O=");
                Object org = taxable.get("org");
                subTask.put("taxorg",org);
                subTask.put("taskName","SingleDaftTask");
                Map<String,Object> businessParams = new HashMap<>();
                businessParams.put("category",draftCateGory.getCategory());
                businessParams.put("appid",draftCateGory.getAppId());
                businessParams.put("datatype","schedule");
                // The org must be non-null here because toString is called on it, while the taxorg
                // entry above keeps the raw object.
                businessParams.put("orgid",org.toString());
                businessParams.put("executetime",DateUtils.format(executeTime));
                // The taxation system, area group and tax category are copied as-is, so a missing
                // value is stored as null.
                businessParams.put("taxationsys",taxable.get("taxationsys"));
                businessParams.put("taxareagroup",taxable.get("taxareagroup"));
                businessParams.put("taxcatetory",taxable.get("taxcatetory"));
                businessParams.put("startdate",taxable.get("skssqq")!=null?DateUtils.format((Date) taxable.get("skssqq")):null);
                businessParams.put("enddate",taxable.get("skssqz")!=null?DateUtils.format((Date) taxable.get("skssqz")):null);
                subTask.put("businessParams",businessParams);
                subTasks.add(subTask);
            }
        }
        return param;
    }

    /**
     * 构造申报子任务
     */
    public static void buildSonDeclareTaskMessage(DynamicObjectCollection draftList, List<Map<String, Object>> subTasks,long currUserId){
        // Builds one declaration sub-task per saved draft row, taking its period, org and draft
        // type from the row instead of a taxable list.
        for (DynamicObject object : draftList) {
            Map<String,Object> subTask = new HashMap<>();
            subTask.put("operater",currUserId);
            subTask.put("taskClassName","kd.taxc.bdtaxr.business.task.SingleDeclareTask");
            subTask.put("skssqq",object.getDate("startdate"));
            subTask.put("skssqz",object.getDate("enddate"));
            subTask.put("appid","bdtaxr");
            subTask.put("taskdefineId","3DGAL77IM9A/");
            // The org is stored as a long for taxorg and read again as a string for orgid.
            subTask.put("taxorg",object.getLong("org"));
            subTask.put("taskName","SingleDeclareTask");
            Map<String,Object> businessParams = new HashMap<>();
            businessParams.put("category",object.getString("drafttype"));
            // The appid is looked up through DraftCateGory from the row's draft type code, while
            // category keeps the raw code string.
            businessParams.put("appid",DraftCateGory.valueOfCode(object.getString("drafttype")).getAppId());
            businessParams.put("datatype","schedule");
            businessParams.put("orgid",object.getString("org"));
            // The execute time is the current time, taken again for each row, not a
            // caller-supplied value. Combined declaration is fixed to "false".
            businessParams.put("executetime",DateUtils.format(new Date()));
            businessParams.put("startdate",DateUtils.format(object.getDate("startdate")));
            businessParams.put("enddate",DateUtils.format(object.getDate("enddate")));
            businessParams.put("combinedeclare","false");
            subTask.put("businessParams",businessParams);
            subTasks.add(subTask);
        }
    }

    /**
     * 构造Ybqd数据同步子任务，每10个纳税主体一个子任务
     * @param orgList 纳税主体
     * @param subTasks 子任务
     */
    public static void buildSonYbqdTbTaskMessage(List<String> orgList, List<Map<String, Object>> subTasks,long currUserId,Date executeTime){
        // Guava splits the list into consecutive chunks of at most 10, so 23 orgs give chunks of
        // 10, 10 and 3, and an empty list gives no sub-task. The chunks are views backed by
        // orgList.
        List<List<String>> partition = Lists.partition(orgList, 10);
        for (List<String> orgs : partition){
            Map<String,Object> subTask = new HashMap<>();
            subTask.put("operater",currUserId);
            subTask.put("taskClassName","kd.taxc.bdtaxr.business.task.SingleYbqdSjtbTask");
            subTask.put("taskName","SingleYbqdSjtbTask");
            // The query date appears both on the sub-task and inside businessParams with the same
            // formatted value.
            subTask.put("queryDate",DateUtils.format(executeTime));
            subTask.put("appid","bdtaxr");
            subTask.put("taskdefineId","3G4YPSHGGCMZ");
            subTask.put("orgs",orgs);
            Map<String,Object> businessParams = new HashMap<>();
            businessParams.put("queryDate",DateUtils.format(executeTime));
            businessParams.put("orgs",orgs);
            subTask.put("businessParams",businessParams);
            subTasks.add(subTask);
        }
    }

    /**
     * 构造Yjtqd数据同步子任务，每10个纳税主体一个子任务
     * @param orgList 纳税主体
     * @param subTasks 子任务
     */
    public static void buildSonYjtqdTbTaskMessage(List<String> orgList, List<Map<String, Object>> subTasks,long currUserId,Date executeTime){
        // Uses the same chunking as the Ybqd builder: at most 10 orgs per sub-task, with the chunk
        // stored under orgs at both levels.
        List<List<String>> partition = Lists.partition(orgList, 10);
        for (List<String> orgs : partition){
            Map<String,Object> subTask = new HashMap<>();
            subTask.put("operater",currUserId);
            subTask.put("taskClassName","kd.taxc.bdtaxr.business.task.SingleYjtqdSjtbTask");
            subTask.put("taskName","SingleYjtqdSjtbTask");
            subTask.put("queryDate",DateUtils.format(executeTime));
            subTask.put("appid","bdtaxr");
            subTask.put("taskdefineId","3Q3EBH=M+QXT");
            subTask.put("orgs",orgs);
            Map<String,Object> businessParams = new HashMap<>();
            businessParams.put("queryDate",DateUtils.format(executeTime));
            businessParams.put("orgs",orgs);
            subTask.put("businessParams",businessParams);
            subTasks.add(subTask);
        }
    }

    /**
     * 构造数据接收子任务
     * @param list 数据接收征收项目
     * @param subTasks 子任务
     */
    public static void buildSonSjjsTaskMessage(List<TaxableListDto> list, List<Map<String, Object>> subTasks,long currUserId,Date executeTime){
        // The items are grouped by their declaration-table category before splitting. groupingBy
        // rejects a null key, so every dto needs a non-null category.
        Map<String, List<TaxableListDto>> entityFieldMap = list.stream().collect(Collectors.groupingBy(TaxableListDto::getSbbcategory));
        for (Map.Entry<String, List<TaxableListDto>> map : entityFieldMap.entrySet()) {
            //统一申报类的申报表，按组织+征收机关维度合并子任务
            if (map.getKey().equals(DeclareCateGory.CCXWS.getCategory())||map.getKey().equals(DeclareCateGory.QTSFTYSBB.getCategory())||map.getKey().equals(DeclareCateGory.QTSF_FSSTYSBB.getCategory())){
                Map<String, List<TaxableListDto>> collect = map.getValue().stream().collect(Collectors.groupingBy(x -> {
                    return String.valueOf(x.getOrg()) + String.valueOf(x.getTaxauthority());
                }));
                for (List<TaxableListDto> listDtos : collect.values()) {
                    // The tax categories of a merged group are joined with commas, so items with
                    // 101 and 102 produce "101,102".
                    List<Long> taxcatetoryList = listDtos.stream().map(x -> x.getTaxcatetory()).collect(Collectors.toList());
                    String taxcatetoryListString = StringUtils.join(taxcatetoryList, ",");
                    // The first dto of the group supplies the org, the tax period and the draft
                    // fields for the whole merged sub-task.
                    TaxableListDto taxable = listDtos.get(0);
                    Map<String,Object> businessParams = new HashMap<>();
                    businessParams.put("taxauthority",taxable.getTaxauthority());
                    businessParams.put("taxcatetory",taxcatetoryListString);
                    Map<String, Object> subTask = fillSjjsParams(taxable,businessParams,currUserId,executeTime);
                    subTasks.add(subTask);
                }
            }else {
                //正常情况下，一个征收项目生成一个子任务
                for (TaxableListDto dto : map.getValue()) {
                    Map<String,Object> businessParams = new HashMap<>();
                    // In the per-item path the tax category is a single value turned into a
                    // string. A null becomes "null", and the dates go into businessParams as well.
                    businessParams.put("taxcatetory",String.valueOf(dto.getTaxcatetory()));
                    businessParams.put("startdate",DateUtils.format(dto.getSkssqq()));
                    businessParams.put("enddate",DateUtils.format(dto.getSkssqz()));
                    businessParams.put("taxauthority",dto.getTaxauthority());
                    Map<String,Object> subTask = fillSjjsParams(dto,businessParams,currUserId,executeTime);
                    subTasks.add(subTask);
                }
            }
        }
    }

    /**
     * Adds the data-receive fields to the caller's businessParams and nests it in a new sub-task.
     * The tax period is kept as raw dates at sub-task level.
     */
    private static Map<String,Object> fillSjjsParams(TaxableListDto dto,Map<String,Object> businessParams,long currUserId,Date executeTime){
        Map<String,Object> subTask = new HashMap<>();
        subTask.put("operater",currUserId);
        subTask.put("taskClassName","kd.taxc.bdtaxr.business.task.SingleSjjsTask");
        subTask.put("skssqq",dto.getSkssqq());
        subTask.put("skssqz",dto.getSkssqz());
        subTask.put("appid","bdtaxr");
        subTask.put("taskdefineId","3F8W+SD+W9I+");
        subTask.put("taxorg",dto.getOrg());
        subTask.put("taskName","SingleSjjsTask");
        businessParams.put("dgcategory",dto.getDgcategory());
        businessParams.put("sbbcategory",dto.getSbbcategory());
        businessParams.put("draftstatus",dto.getDraftstatus());
        // The appid is resolved through DeclareCateGory from the item's declaration-table category
        // code.
        businessParams.put("appid", DeclareCateGory.valueOfCode(dto.getSbbcategory()).getAppId());
        businessParams.put("datatype","schedule");
        businessParams.put("orgid",String.valueOf(dto.getOrg()));
        businessParams.put("executetime",DateUtils.format(executeTime));
        // Combined declaration is fixed to "false" for every data-receive sub-task.
        businessParams.put("combinedeclare","false");
        subTask.put("businessParams",businessParams);
        return subTask;
    }
}
