/*
 * Builds the rows of the declare-progress detail report. It reads the orgs, group and datefield
 * filter items and loads taxable-list rows through the bdtaxr TaxableListService. When a status is
 * given, it keeps only rows whose declare and pay statuses both belong to that WizardapEnum, then
 * returns an in-memory DataSet. Columns come from SsbColEnum.createDynamicCol, seeded by the first
 * column of the chosen SsbTotalGroupEnum. Rows are grouped by that first column and each group is
 * followed by a total row. createRow and createTotalRow must fill their arrays in the same column
 * order createRowMeta uses, because CollectionInput matches values to columns by position.
 */
package kd.taxc.tam.formplugin.progress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowMetaFactory;
import kd.bos.algo.input.CollectionInput;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tam.business.progress.DeclareProgressService;
import kd.taxc.tam.common.entity.RowMetaMsgInfo;
import kd.taxc.tam.common.enums.SsbColEnum;
import kd.taxc.tam.common.enums.SsbTotalGroupEnum;
import kd.taxc.tam.common.enums.WizardapEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 申报处理进度看板明细报表查询类
 */
public class SsbProcessQueryRptQueryPlugin extends AbstractReportListDataPlugin {
    public SsbProcessQueryRptQueryPlugin() {
    }


    /**
     * The result is null when any of the orgs, group or datefield items is missing, and an
     * exception is thrown when there are no filter items at all.
     */
    public DataSet query(ReportQueryParam reportQueryParam, Object obj){

        //获取过滤条件
        return getFilter(reportQueryParam);
    }

    /**
     * 根据过滤条件查询申报数据，按首列分组并组装报表数据集
     */
    private DataSet getFilter(ReportQueryParam reportQueryParam) {
        FilterInfo filterInfo = reportQueryParam.getFilter();
        List<FilterItemInfo> filterItemInfos = filterInfo.getFilterItems();
        // The String.valueOf form of this value is later passed to WizardapEnum.valueOf, which
        // throws IllegalArgumentException when the text is not a constant name.
        Object status = reportQueryParam.getCustomParam().get("statusList");

        if (CollectionUtils.isEmpty(filterItemInfos)){
            throw new KDBizException(ResManager.loadKDString("过滤条件不能为空", "SsbProcessQueryRptQueryPlugin_0", "taxc-tam", new Object[0]));
        }
        FilterItemInfo orgItemInfo = null;
        FilterItemInfo groupItemInfo = null;
        FilterItemInfo dateItemInfo = null;
        for (FilterItemInfo itemInfo : filterItemInfos) {
            // Property names are matched ignoring case; if the same name appears twice, the later
            // item wins.
            if (itemInfo.getPropName().equalsIgnoreCase("orgs")){
                orgItemInfo = itemInfo;
            }
            else if (itemInfo.getPropName().equalsIgnoreCase("group" )){
                groupItemInfo = itemInfo;
            }
            else if (itemInfo.getPropName().equalsIgnoreCase("datefield" )){
                dateItemInfo = itemInfo;
            }
        }
        //第一列是动态列
        if (null != orgItemInfo  &&  null != groupItemInfo  &&  null != dateItemInfo){
            //申报日期
            Date declareDate =  dateItemInfo.getDate();
            //税种
            List<Long> typeIds;
            // With no tax type chosen, the default id list from DeclareProgressService is used.
            // templatetype has no such fallback and stays null when unset, and it is passed on
            // that way.
            if(Objects.nonNull(filterInfo.getValue("taxtype"))){
                typeIds = ((DynamicObjectCollection)filterInfo.getValue("taxtype")).stream().map(e -> e.getLong("id")).collect(Collectors.toList());
            }else {
                typeIds = DeclareProgressService.getTaxtypeId();
            }
            //申报类型
            List<String> templateTypeIds = null;
            if(Objects.nonNull(filterInfo.getValue("templatetype"))){
                templateTypeIds = ((DynamicObjectCollection)filterInfo.getValue("templatetype")).stream().map(e -> e.getString("number")).collect(Collectors.toList());
            }
            //申报组织
            List<Long> orgids = (List<Long>) orgItemInfo.getValue();
            // The fourth argument, the template type numbers, may be null here; the service result
            // is cast to a list of maps without a check.
            List<Map<String, Object>> rawDataList = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "TaxableListService", "queryFromDb",
                    new Object[]{orgids, typeIds, declareDate, templateTypeIds});
            List<Map<String, Object>> declareDataList;
            if(Objects.nonNull(status)){
                WizardapEnum datastatus = WizardapEnum.valueOf(String.valueOf(status));
                // A row is kept only if both declarestatus and paystatus are among the status's
                // field keys. A missing value becomes the text "null" through String.valueOf.
                declareDataList = rawDataList.stream().filter(e -> datastatus.getFieldKeys().contains(String.valueOf(e.get("declarestatus")))
                        && datastatus.getFieldKeys().contains(String.valueOf(e.get("paystatus"))))
                        .collect(Collectors.toList());
            } else {
                declareDataList=rawDataList;
            }
            String groupCode = String.valueOf(groupItemInfo.getValue());
            SsbTotalGroupEnum groupEnum = SsbTotalGroupEnum.getEnumByCode(groupCode);
            //首列
            SsbColEnum firstColEnum  = groupEnum.getFirstColEnum();
            RowMetaMsgInfo firstColMetaInfo = firstColEnum.getRowMetaMsgInfo();
            String fieldId = firstColMetaInfo.getFieldId();
            // Every report column is built from the first column's field id, and index 0 is
            // treated as the grouping column both here and in createTotalRow.
            List<RowMetaMsgInfo> cols = SsbColEnum.createDynamicCol(fieldId);
            //分组列
            RowMetaMsgInfo groupCol = cols.get(0);
            ArrayList<Object[]> coll = new ArrayList<>();
            // groupingBy returns a HashMap, so the order of groups in the report is not fixed, and
            // rows lacking the grouping value form a "null" group. Example: first-column values A,
            // A, B give A row, A row, A total (2), B row, B total (1), with A and B possibly
            // swapped.
            Map<String,List<Map<String,Object>>> groupedData = declareDataList.stream().collect(Collectors.groupingBy(k -> String.valueOf(k.get(groupCol.getQueryField()))));
            for (Map.Entry<String, List<Map<String, Object>>> entry : groupedData.entrySet()) {
                //分组数据
                for (Map<String, Object> map : entry.getValue()) {
                    Object[] resRowData = createRow(map, cols);
                    coll.add(resRowData);
                }
                //分组合计行数据
                Object[] resRowData = createTotalRow(entry.getValue().get(0),cols ,entry.getValue().size());
                coll.add(resRowData);
            }
            RowMeta rowMeta = createRowMeta(cols);
            CollectionInput inputs = new CollectionInput(rowMeta, coll);
            return Algo.create(getClass().getName() + "ssbprocessqueryrpt").createDataSet(new Input[]{inputs});
        }
        return null;
    }

    /**
     * Column 0 repeats the group key, the SQSSQ column shows the localized total label, three
     * spaces and the row count, the ID column gets 0, and every other column gets an empty string.
     * Example: a group of 5 rows shows the label followed by "   5".
     */
    private Object[] createTotalRow(Map<String, Object> tempMap, List<RowMetaMsgInfo> cols,int totalSize) {
        Object[] row = new Object[cols.size()];
        RowMetaMsgInfo firstCol = cols.get(0);
        row[0] = tempMap.get(firstCol.getQueryField());
        for (int i = 1; i < cols.size(); i++) {
            if(cols.get(i).getFieldId().equalsIgnoreCase(SsbColEnum.SQSSQ.getRowMetaMsgInfo().getFieldId())){
                row[i] = ResManager.loadKDString("合计:", "SsbProcessQueryRptQueryPlugin_1", "taxc-tam", new Object[0])+
                        "   "+totalSize;
            } else if(cols.get(i).getFieldId().equalsIgnoreCase(SsbColEnum.ID.getRowMetaMsgInfo().getFieldId())){
                row[i] = 0;
            } else {
                row[i] = "";
            }
        }
        return row;
    }

    /**
     * Each column copies its query field from the row map in column order, except SQSSQ. That
     * column's query field holds two comma-separated keys, whose dates are formatted and joined
     * with '-'.
     */
    private Object[] createRow(Map<String, Object> tempMap, List<RowMetaMsgInfo> cols) {
        Object[] row = new Object[cols.size()];
        int index = 0;
        for (RowMetaMsgInfo col : cols) {
            if (col.getFieldId().equalsIgnoreCase(SsbColEnum.SQSSQ.getRowMetaMsgInfo().getFieldId())){
                String dbField = col.getQueryField();
                // The query field must hold at least two keys: the first gives the left date and
                // the second the right date.
                String[] dbFields = dbField.split(",");
                row[index++] = DateUtils.format((Date)tempMap.get(dbFields[0]), DateUtils.YYYYMMDD_CHINESE) +
                        '-'+
                        DateUtils.format((Date)tempMap.get(dbFields[1]), DateUtils.YYYYMMDD_CHINESE) ;
                continue;
            }
            row[index++] = tempMap.get(col.getQueryField());
        }
        return row;
    }


    /**
     * 创建集合数据内存库rowmeta
     * @param rowMetaMsgInfos
     * @return
     */
    public static RowMeta createRowMeta(List<RowMetaMsgInfo> rowMetaMsgInfos) {
        // The display name and data type at the same index describe one column, in the same order
        // as the row arrays.
        String fields[] = new String[rowMetaMsgInfos.size()];
        DataType dataTypes[] = new DataType[rowMetaMsgInfos.size()];
        int i=0;
        for(RowMetaMsgInfo rowMetaMsgInfo:rowMetaMsgInfos){
            fields[i] = rowMetaMsgInfo.getDisplayField();
            dataTypes[i] = rowMetaMsgInfo.getDataType();
            i++;
        }
        return RowMetaFactory.createRowMeta(fields, dataTypes);
    }

}
