/*
 * Drives the stacked bar chart on the declare-progress board card. After new data is created, it
 * reads declaredate and org from the parent view and loads taxable-list rows through the bdtaxr
 * TaxableListService for the default tax types. It counts rows per tax type and WizardapEnum
 * status and draws one stacked series per status, with tax types on the Y axis.
 * classifyTaxtypeData and setBarSeries share these counts through a map keyed by the tax type id
 * text followed by the status name. Clicking a bar opens the tam_sbb_process_query report in a new
 * tab, carrying the tax type, org ids, declare date and clicked status as custom params. Drawing
 * and clicking both need a parent view with declaredate set.
 */
package kd.taxc.tam.formplugin.progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarChart;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Label;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.events.ChartClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.util.tree.TreeUtils;
import kd.taxc.tam.business.progress.DeclareProgressService;
import kd.taxc.tam.common.enums.WizardapEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 申报进度可视化看板：柱形图卡片信息插件
 */
public class TaxDeclareProgressCardPlugin extends AbstractFormPlugin {
    private static Log logger = LogFactory.getLog(TaxDeclareProgressCardPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        //创建柱形图
        createBar();

    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The click listener goes on the same control key that getMainChart reads, so clicks
        // arrive from the chart drawn by createBar.
        BarChart barChart = getView().getControl("barchartap");
        barChart.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {

        // Each series is created under a WizardapEnum name, so the series name identifies the
        // clicked status; clicks that carry no series name do nothing.
        String statusName = ((ChartClickEvent) evt).getSeriesName();
        if (StringUtil.isNotBlank(statusName)) {
            //当前点击状态 见WizardapEnum
            WizardapEnum status = WizardapEnum.getStatus(statusName);
            // The parent view and its declare date are checked before use, because the report
            // cannot be opened without the date.
            if (Objects.isNull(getView().getParentView()) ||
                    Objects.isNull(getView().getParentView().getModel().getValue("declaredate"))) {
                getView().showTipNotification(ResManager.loadKDString("请先选择申报月份", "TaxDeclareProgressCardPlugin_0", "taxc-tam", new Object[0]));
                return;
            }
            //点击的父亲页面的条件
            Date declareDate = (Date) getView().getParentView().getModel().getValue("declaredate");
            //根据点击的访问的ru报表打开参数
            //1 根据点击的柱子的Y轴的名称找到对应的税种
            String taxName = ((ChartClickEvent) evt).getName();
            List<Long> orgids = getOrgids();
            //2 根据税种、组织、declareDate、状态设置参数并打开报表
            ReportShowParameter rsp = new ReportShowParameter();
            //报表标识
            rsp.setFormId("tam_sbb_process_query");
            rsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            //设置参数,税种id
            rsp.setCustomParam("taxtype", Collections.singletonList(DeclareProgressService.getIdByName(taxName)));
            rsp.setCustomParam("orgids",orgids);
            //申报日期
            rsp.setCustomParam("declareDate", declareDate);
            //状态
            rsp.setCustomParam("statusList", status);
            getView().showForm(rsp);
        }
    }

    private void createBar() {
        // Without a parent view nothing is drawn and only a log entry is written.
        if (Objects.isNull(getView().getParentView())) {
            //查询父亲页面的申报组织，申报日期
            logger.error("父级界面getView().getParentView()为空");
            return;
        }
        Date declareDate = (Date) getView().getParentView().getModel().getValue("declaredate");
        if (Objects.isNull(declareDate)) {
            getView().showTipNotification(ResManager.loadKDString("请先选择申报月份", "TaxDeclareProgressCardPlugin_0", "taxc-tam", new Object[0]));
            return;
        }
        List<Long> orgids = getOrgids();
        //查询应税清单数据
        List<Map<String, Object>> declareDataList = (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr", "TaxableListService", "queryFromDb",
                new Object[]{orgids, DeclareProgressService.getTaxtypeId(), declareDate});
        //统计出每个税种下面的各个状态的数量
        Map<String, Integer> taxtypeClassifyMap = new HashMap<>();
        //先按照税种分类，拆分成大表
        Map<Long, List<Map<String, Object>>> taxtypeGroupData = declareDataList.stream().collect(Collectors.groupingBy(e -> (Long) e.get("taxcatetory")));
        for (Map.Entry<Long, List<Map<String, Object>>> entry : taxtypeGroupData.entrySet()) {
            Long taxtype = entry.getKey();
            List<Map<String, Object>> value = entry.getValue();
            //统计各状态下的数量
            classifyTaxtypeData(String.valueOf(taxtype), value, taxtypeClassifyMap);
        }
        //画柱形图
        BarChart customchart = getMainChart();
        // Old series and axes are cleared first, so redrawing does not stack onto a previous
        // chart.
        customchart.clearData();
        //Y轴税种id，排序后与各状态数据对应
        List<Long> yKeys = taxtypeGroupData.keySet().stream().sorted(Long::compareTo).collect(Collectors.toList());
        //Y轴坐标 税种
        List<String> yNames = DeclareProgressService.getYname(taxtypeGroupData.keySet());
        // Categories go on the Y axis and values on the X axis (isX true), which makes the bars
        // horizontal.
        createCategoryAxis("", yNames, false);
        createValueAxis("", true);
        //各项数据统计
        setBarSeries(yKeys, taxtypeClassifyMap, WizardapEnum.WBZ.getName(), "#A80B00");
        setBarSeries(yKeys, taxtypeClassifyMap, WizardapEnum.SBZ.getName(), "#16B0F1");
        setBarSeries(yKeys, taxtypeClassifyMap, WizardapEnum.WSB.getName(), "#FB2323");
        setBarSeries(yKeys, taxtypeClassifyMap, WizardapEnum.SBCG.getName(), "#77C404");
        setBarSeries(yKeys, taxtypeClassifyMap, WizardapEnum.WJK.getName(), "#FFB44A");
        setBarSeries(yKeys, taxtypeClassifyMap, WizardapEnum.JKCG.getName(), "#1BA854");
        //图表的外边距
        customchart.setMargin(Position.right, "30px");
        //居上右
        customchart.setLegendAlign(XAlign.right, YAlign.top);
        //水平
        customchart.setLegendVertical(false);
        //上 右 下 左
        customchart.setLegendPropValue("padding", new Integer[]{0, 30, 0, 23});
        //距离上边距 30px
        customchart.setMargin(Position.top, "30px");

        // refresh sends the rebuilt series, axes and legend settings to the chart control; without
        // it the changes are not shown.
        customchart.refresh();

    }

    /**
     * Uses the orgs chosen on the parent view, each read from the fbasedataid of a multi-basedata
     * row. With none chosen, it falls back to every org the user has permission for. Callers check
     * that the parent view exists before calling.
     */
    private List<Long> getOrgids() {
        MulBasedataDynamicObjectCollection mulOrgs = (MulBasedataDynamicObjectCollection) getView().getParentView().getModel().getValue("org");
        if (CollectionUtils.isNotEmpty(mulOrgs)) {
            return mulOrgs.stream().map(m -> m.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
        }
        HasPermOrgResult hasPermOrgs = PermissionUtils.getAllPermOrgs(getView().getParentView());
        DynamicObjectCollection orgs = TreeUtils.queryOrgListHasPermission(hasPermOrgs, true);
        return orgs.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
    }


    /**
     * 对税种下的数据按状态分类计数
     * 分类后复合key value
     * Map<String 税种+每种状态(key) Integer numbers(value)>
     *
     * @param taxtype            税种
     * @param taxtypeDataList    税种下的原始数据
     * @param taxtypeClassifyMap 税种分类后的数据结果
     */
    private void classifyTaxtypeData(String taxtype, List<Map<String, Object>> taxtypeDataList,
                                     Map<String, Integer> taxtypeClassifyMap) {
        // Example: tax type 10 with three rows, two of them matching status S1 and one matching
        // S2, leaves "10S1" at 2 and "10S2" at 1 in the map.
        for (Map<String, Object> data : taxtypeDataList) {
            String declarestatus = (String) data.get("declarestatus");
            String paystatus = (String) data.get("paystatus");
            String key = getMapKey(taxtype, declarestatus, paystatus);
            Integer count = taxtypeClassifyMap.getOrDefault(key, 0) + 1;
            taxtypeClassifyMap.put(key, count);
        }
    }

    private String getMapKey(String taxtype, String declarestatus, String paystatus) {
        // The first status, in enum declaration order, whose field keys contain both declarestatus
        // and paystatus wins. Rows that match no status are all counted under the empty key, which
        // setBarSeries never reads.
        WizardapEnum[] wizardapEnumVals = WizardapEnum.values();
        for (WizardapEnum wizardapEnumVal : wizardapEnumVals) {
            String name = wizardapEnumVal.getName();
            List<String> fieldKeys = wizardapEnumVal.getFieldKeys();
            if (fieldKeys.contains(declarestatus) && fieldKeys.contains(paystatus)) {
                return taxtype + name;
            }
        }
        logger.error("没有改状态declarestatus:{},paystatus:{}", declarestatus, paystatus);
        return "";
    }

    /**
     * 统计各个状态下的数量
     *
     * @param keys       税种范围
     * @param countMap   状态数据
     * @param statusName 当前需要统计的状态
     * @param color      对应状态颜色
     */
    private void setBarSeries(List<Long> keys, Map<String, Integer> countMap, String statusName,
                              String color) {
        List<Integer> values = new ArrayList<>(keys.size());
        // One value is produced per tax type in yKeys order, with 0 for combinations never
        // counted. key + statusName builds the same text key that classifyTaxtypeData stored.
        for (Long key : keys) {
            values.add(countMap.getOrDefault(key + statusName, 0));
        }
        createBarSeries(statusName, values.toArray(new Integer[0]), color);
    }

    /**
     * 创建类目坐标轴
     *
     * @param isX        是否为X轴
     */
    private Axis createCategoryAxis(String name, List<String> dimensions, boolean isX) {
        // The axis type is category, so the dimensions list supplies its labels in the given
        // order.
        Axis axis = null;
        if (isX) {
            axis = getMainChart().createXAxis(name, AxisType.category);
        } else {
            axis = getMainChart().createYAxis(name, AxisType.category);
        }
        axis.setCategorys(dimensions);
        Map<String, Object> axisTick = new HashMap<>();//坐标轴刻度相关设置
        axisTick.put("interval", 0);//刻度间隔为0-显示所有类目
        axisTick.put("show", false);
        axis.setPropValue("axisTick", axisTick);
        setLineColor(axis, "#999999");
        return axis;
    }


    private BarChart getMainChart() {
        return getView().getControl("barchartap");
    }

    private void setLineColor(Axis axis, String color) {
        Map<String, Object> axisLineMap = new HashMap<>();//坐标轴线相关设置
        Map<String, Object> lineStyleMap = new HashMap<>();//坐标线风格设置
        lineStyleMap.put("color", color);//坐标轴颜色
        axisLineMap.put("lineStyle", lineStyleMap);
        axis.setPropValue("axisLine", axisLineMap);
    }

    /**
     * 新建图表series数据
     */
    private void createBarSeries(String name, Number[] values, String color) {
        BarSeries barSeries = getMainChart().createBarSeries(name);
        //堆叠图设置。同个类目轴上系列配置相同的stack值后，后一个系列的数值会在前一个系列的数值上相加
        barSeries.setStack("stack");
        barSeries.setColor(color);
        barSeries.setAnimationDuration(2000);
        Label label = new Label();
        label.setPosition(Position.insideRight);
        label.setShow(false);//不显示label标签
        barSeries.setLabel(label);

        //赋值时null代表不显示bar
        for (int i = 0; i < values.length; i++) {
            Number n = values[i];
            if (n.intValue() == 0) {
                values[i] = null;
            }
        }
        barSeries.setData(values);
    }

    private Axis createValueAxis(String name, boolean isX) {
        Axis axis = null;
        if (isX) {
            axis = getMainChart().createXAxis(name, AxisType.value);
        } else {
            axis = getMainChart().createYAxis(name, AxisType.value);
        }
        // Only the value axis gets dotted light grid lines; the category axis keeps its ticks
        // hidden for every label.
        Map<String, Object> axisTick = new HashMap<>();//坐标轴刻度相关设置
        axisTick.put("show", false);//不显示刻度线
        axis.setPropValue("axisTick", axisTick);
        Map<String, Object> splitLine = new HashMap<>();//网格样式
        Map<String, Object> lineStyle = new HashMap<>();//线条样式
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        axis.setPropValue("splitLine", splitLine);
        setLineColor(axis, "#999999");
        // The tooltip setting applies to the whole chart, not just this axis.
        getMainChart().setShowTooltip(true);
        return axis;
    }


}
