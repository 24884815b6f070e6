/*
 * Backs an accrual overview. calcSjjtStat counts accrual listings in a month range and their
 * provision tax records to build completion rates and an accrued amount. setSjjtListFilter builds
 * the list filter for each tab from the same conditions. doSjjt dispatches accrual jobs for
 * selected listings. In both calcSjjtStat and setSjjtListFilter, listings queried by month give
 * bill numbers, which then select provision records by entitynumber and declaration records by
 * billno. No state is kept between calls.
 */
package kd.taxc.tam.business.task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.cal.FelService;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.tam.business.job.JobDispatchFormHelper;

public class TaskCenterService {
    private static final String BDTAXR_ACCRUAL_LISTING="bdtaxr_accrual_listing";
    public static final String PROVISTON_TAXES = "itp_proviston_taxes";

    /**
     * 首页计提完成率、入账完成率及已计提金额的统计
     * @param orgList
     * @param jtStartQTDate
     * @param jtEndQTDate
     */
    public static Map<String, Object> calcSjjtStat(List<Long> orgList, Date jtStartQTDate, Date jtEndQTDate) {
        QFilter orgQFilter =new QFilter("org","in",orgList);
        QFilter jtDateQFilter =new QFilter("month",">=",jtStartQTDate).and(new QFilter("month","<=",jtEndQTDate));
        //获取所有需要计提的单据
        DynamicObjectCollection allOrgTaxableList = QueryServiceHelper.query(BDTAXR_ACCRUAL_LISTING, "id,org,billno,billstatus", new QFilter[]{jtDateQFilter});
        // The listing query filters by month only, so billnoList gathers bill numbers from every
        // org, while the counts below take only rows whose org is in orgList.
        List<String> billnoList = new ArrayList<>(allOrgTaxableList.size());
        //计提单数量 AccrualDraftCount
        int accrualDraftCount=0;
        //未计提的单据数量 A
        int wjtDraftCount =0;
        for (DynamicObject obj : allOrgTaxableList) {
            billnoList.add(obj.getString("billno"));
            if (orgList.contains(obj.getLong("org"))) {
                accrualDraftCount++;
                // A listing with billstatus nodata counts as not yet accrued; every other status
                // counts as accrued.
                if ("nodata".equals(obj.getString("billstatus"))) {
                    wjtDraftCount++;
                }
            }
        }
        //已经计提过的的单据数量 AccrualDraftCount-A
        int yjtDraftCount = accrualDraftCount-wjtDraftCount;

        //计提完成率 公式 {AccrualDraftCount}==0?0,{yjtDraftCount}/{AccrualDraftCount}
        String formula = "if({accrualDraftCount} == 0, 0, DataFormatUtils.decimalFormat(({yjtDraftCount} / {accrualDraftCount}) * 100,\"#0\"))";
        // The placeholders become literal counts before evaluation. With 3 accrued out of 4 the
        // text reads if(4 == 0, 0, DataFormatUtils.decimalFormat((3 / 4) * 100,"#0")). A zero
        // count takes the 0 branch and never divides.
        formula = formula.replaceAll("\\{yjtDraftCount}", yjtDraftCount + "");
        formula = formula.replaceAll("\\{accrualDraftCount}", accrualDraftCount + "");
        Object jtwcl = FelService.evalWithKey(formula, null);

        //计提单的入账情况，未入账 n
        QFilter taxorgQFilter =new QFilter("taxorg","in",orgList);
        QFilter lydgbhQFilter =new QFilter("entitynumber","in",billnoList);
        QFilter scpzQFilter =new QFilter("isvoucher","in", Arrays.asList("0","1"));

        // Records are limited to taxorg in orgList, entitynumber among the gathered bill numbers
        // and isvoucher 0 or 1, so the loop's else branch only sees isvoucher 0.
        DynamicObjectCollection sjjtd = QueryServiceHelper.query(PROVISTON_TAXES, "id,isvoucher,total",new QFilter[]{taxorgQFilter,lydgbhQFilter,scpzQFilter});
//      已入账 生成凭证的个数 m
        int yrzsjjtCount=0;
        BigDecimal yrzsjhj= BigDecimal.ZERO;
        int wrzsjjtCount=0;
        BigDecimal wrzsjhj= BigDecimal.ZERO;
        for (DynamicObject obj : sjjtd) {
            // isvoucher 1 counts as entered and adds its total to the entered sum; the rest go to
            // the unentered count and sum.
            if ("1".equals(obj.getString("isvoucher"))) {
                yrzsjjtCount++;
                yrzsjhj=yrzsjhj.add(obj.getBigDecimal("total"));
            } else {
                wrzsjjtCount++;
                wrzsjhj=wrzsjhj.add(obj.getBigDecimal("total"));
            }
        }
//      入账完成率 公式 (if(m+n==0,0,m/(m+n))
        String rzwclFormula = "if({yrzsjjtCount} + {wrzsjjtCount} == 0, 0, DataFormatUtils.decimalFormat(({yrzsjjtCount} / ({yrzsjjtCount} + {wrzsjjtCount})) * 100,\"#0\"))";
        // Same substitution as above: 2 entered and 2 unentered give (2 / (2 + 2)) * 100 inside
        // the format call.
        rzwclFormula = rzwclFormula.replaceAll("\\{yrzsjjtCount}", yrzsjjtCount + "");
        rzwclFormula = rzwclFormula.replaceAll("\\{wrzsjjtCount}", wrzsjjtCount + "");
        Object rzwcl = FelService.evalWithKey(rzwclFormula, null);
        // 查询申报表未生成计提单的合计
        QFilter dgbhQFilter =new QFilter("billno","in",billnoList);
        QFilter scjtdQFilter =new QFilter("generatebusinessdoc","=",false);
        // Declaration records for the same orgs and bill numbers that have not produced a business
        // document; their jtynsesum values, with nulls skipped, form the third part of the accrued
        // amount.
        DynamicObjectCollection wscjtd = QueryServiceHelper.query("tpo_declare_main_tsd", "id,jtynsesum",new QFilter[]{orgQFilter,dgbhQFilter,scjtdQFilter});
        //未生成计提单的申报表的合计
        BigDecimal wscjtdhjw = wscjtd.stream().map(e -> e.getBigDecimal("jtynsesum")).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
        //已计提金额 = 已生成的计提的凭证合计m+未生成的凭证合计n+未生成计提单的申报表的合计
        BigDecimal yjtsj = yrzsjhj.add(wrzsjhj).add(wscjtdhjw);

        // yjtsj adds the entered sum, the unentered sum and that declaration total, so 100, 50 and
        // 30 give 180. Of the nine keys, nsztsl2 is the org count, jtdgsl, yjt and wjt are listing
        // counts, yrz and wrz are record counts, and jtwcl and rzwcl are the evaluated rates.
        Map<String, Object> obj = new HashMap<>(26);
        obj.put("nsztsl2",orgList.size());
        obj.put("jtdgsl",accrualDraftCount);
        obj.put("jtwcl",jtwcl);
        obj.put("yjt",yjtDraftCount);
        obj.put("wjt",wjtDraftCount);
        obj.put("rzwcl",rzwcl);
        obj.put("yrz",yrzsjjtCount);
        obj.put("wrz",wrzsjjtCount);
        obj.put("yjtsj",yjtsj);
        return obj;
    }

    /**
     * 按列表页签设置过滤条件
     * @param listKey
     * @param orgList
     * @param jtStartQTDate
     * @param jtEndQTDate
     * @param qFilters
     */
    public static void setSjjtListFilter(String listKey, List<Long> orgList, Date jtStartQTDate, Date jtEndQTDate, List<QFilter> qFilters) {
        // Each tab reuses a condition from calcSjjtStat. billlistap4 selects the listings counted
        // as wjt, and every filter is appended to the caller's list.
        if ("billlistap4".equals(listKey)) {
            QFilter orgQFilter = new QFilter("org", "in", orgList);
            QFilter jtDateQFilter = new QFilter("month", ">=", jtStartQTDate).and(new QFilter("month", "<=", jtEndQTDate));
            QFilter billStatusQFilter =new QFilter("billstatus","=","nodata");
            qFilters.add(orgQFilter.and(jtDateQFilter).and(billStatusQFilter));
        } else {
            QFilter jtDateQFilter = new QFilter("month", ">=", jtStartQTDate).and(new QFilter("month", "<=", jtEndQTDate));
            // Other tabs take bill numbers from all orgs in the month range and narrow them by org
            // or taxorg in the tab filter. Keys other than billlistap5 to 7 still run this query
            // but add no filter.
            DynamicObjectCollection allOrgTaxableList = QueryServiceHelper.query(BDTAXR_ACCRUAL_LISTING, "id,org,billno,billstatus", new QFilter[]{jtDateQFilter});
            //计提单billno
            List<String> billNoList = allOrgTaxableList.stream().map(e -> e.getString("billno")).collect(Collectors.toList());
            if ("billlistap5".equals(listKey)) {
                // Declaration records without a business document, the same set summed into
                // jtynsesum in calcSjjtStat.
                QFilter sbQFilter =new QFilter("org","in",orgList).and("billno","in",billNoList).and("generatebusinessdoc","=",false);
                qFilters.add(sbQFilter);
            }
            if ("billlistap6".equals(listKey)) {
                // isvoucher 0 lists the unentered provision records counted as wrz.
                QFilter sbQFilter =new QFilter("taxorg","in",orgList).and("entitynumber","in",billNoList).and("isvoucher","=","0");
                qFilters.add(sbQFilter);
            }
            if ("billlistap7".equals(listKey)) {
                // isvoucher 1 lists the entered provision records counted as yrz.
                QFilter sbQFilter =new QFilter("taxorg","in",orgList).and("entitynumber","in",billNoList).and("isvoucher","=","1");
                qFilters.add(sbQFilter);
            }
        }
    }

    /**
     * 首页企业端计提操作
     * @param primaryKeyValues
     * @param jtEndQTDate
     * @param view
     */
    public static void doSjjt(Object[] primaryKeyValues, Date jtEndQTDate, IFormView view) {
        List<Map<String,Object>> list = new ArrayList<>();
        DynamicObjectCollection selectedTaxableList = QueryServiceHelper.query(BDTAXR_ACCRUAL_LISTING, "id,org,taxtype,category", new QFilter("id", "in", primaryKeyValues).toArray());
        for (DynamicObject obj : selectedTaxableList) {
            String category = obj.getString("category");
            Long taxtype = obj.getLong("taxtype");
            Long org = obj.getLong("org");
            // Rows without a category, tax type or org are left out of the dispatch list. A
            // selection where all rows are left out still reaches the dispatch call, with an empty
            // list.
            if (StringUtil.isNoneBlank(category) && taxtype!=null && org!=null) {
                Map<String,Object> map = new HashMap<>(16);
                map.put("category",category);
                map.put("taxtype",taxtype);
                map.put("org",org);
                list.add(map);
            }
        }
        //生成sjjt 创建初始计提单 下发任务中心
        JobDispatchFormHelper.sendAccrualMsgByCategoryOrgList(list,jtEndQTDate,view,"sjjt", "kd.taxc.tam.formplugin.task.TaskCenterFormPlugin");
    }
}
