/*
 * Runs the batch draft, declare and accrual task classes through JobRunner against fixed rows and
 * reads back the sub-tasks each run records in tctb_task_monitor_detail. setUp saves three orgs
 * with tax mains, where only org 2 carries tax label 51 and org 3 is not a taxpayer, plus seven
 * taxable-listing rows for the current month, among them two identical ccxws rows for org 1 with
 * tax authority 7. run turns each sub-task's business params into sorted "org category
 * [combinedeclare]" strings, so the assertions do not depend on creation order. The org query
 * helper is called directly against the same tax mains.
 */
package kd.taxc.tam.business.mq;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.JobRunner;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.tam.TestData;
import kd.taxc.tam.business.mq.helper.BatchGenerateTaskOrgQueryHelper;

/** The batch tasks' own rules, run by the job runner as the scheduler runs them: orgs 1 and 2 are taxpayers, 3 is not. */
public class BatchTasksTest {

    /**
     * First day of the current month; it is used as listing month, period start and executeTime,
     * so each run looks at the rows saved in setUp.
     */
    static final Date MONTH = DateUtils.getFirstDateOfMonth(new Date());

    @Before
    public void setUp() {
        TestData.reset();
        for (long org = 1; org <= 3; org++) {
            TestData.save("bos_org", "id", org, "name", "Org " + org);
            // Tax labels are saved as an array of label ids: org 2 gets label 51 and the others an
            // empty array.
            TestData.save("tctb_tax_main", "taxorg", org, "istaxpayer", org < 3, "status", "C", "enable", "1",
                    "taxlabel", org == 2 ? new Object[]{51L} : new Object[0]);
        }
        // Arguments are org, draft category, draft status, declare category, declare status and
        // tax authority; ccxws rows have no draft category, org 1's qysdsjb is already declared
        // and org 2's zzs draft is being edited.
        listing(1L, "zzs", "nodata", "zzs", "nodata", null);
        listing(1L, "qysdsjb", "nodata", "qysdsjb", "declared", null);
        listing(2L, "zzs", "editing", "zzs", "nodata", null);
        listing(3L, "zzs", "nodata", "zzs", "nodata", null);
        listing(1L, null, null, "ccxws", "nodata", 7L);
        listing(1L, null, null, "ccxws", "nodata", 7L);
        listing(2L, null, null, "ccxws", "nodata", 7L);
    }

    static void listing(long org, String dg, String draftstatus, String sbb, String declarestatus, Long authority) {
        TestData.save("bdtaxr_taxable_listing", "org", org, "month", MONTH, "skssqq", MONTH, "dgcategory", dg,
                "draftstatus", draftstatus, "sbbcategory", sbb, "declarestatus", declarestatus, "taxauthority", authority);
    }

    /** Runs the task with the params; its sub-tasks as "org category" (sorted), checked against the detail rows' params. */
    static List<String> run(String taskClass, Object... params) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put((String) params[i], params[i + 1]);
        }
        // executeTime is always overwritten with MONTH after the caller's pairs are copied.
        map.put("executeTime", DateUtils.format(MONTH));
        JobInfo job = new JobInfo();
        job.setTaskClassname(taskClass);
        job.setParams(map);
        String taskId = JobRunner.run(job).getId();
        List<String> subs = new ArrayList<>();
        for (DynamicObject sub : QueryServiceHelper.query("tctb_task_monitor_detail", "taxorg,businessparams",
                new QFilter[]{new QFilter("parentid", "=", taskId)})) {
            Map<?, ?> p = JsonUtil.fromJson(sub.getString("businessparams"), Map.class);
            // Each detail row's taxorg column must equal the orgid inside its own business params.
            assertEquals(sub.getString("taxorg"), p.get("orgid"));
            // combinedeclare is appended only when the params contain it, so draft and accrual
            // sub-tasks read "org category" and declare sub-tasks have a third part.
            subs.add(p.get("orgid") + " " + p.get("category") + (p.containsKey("combinedeclare") ? " " + p.get("combinedeclare") : ""));
        }
        Collections.sort(subs);
        return subs;
    }

    @Test
    public void draftTaskTakesNotGeneratedDraftsOfTheKnownCategoriesOrAllCategoriesWhenBlank() {
        String task = "kd.taxc.tam.business.mq.draft.BatchDraftTask";
        // "unknown" yields nothing and org 2's zzs draft is already in editing, so of orgs 1 and 2
        // only org 1's zzs remains.
        assertEquals("[1 zzs]", run(task, "category", "zzs,unknown", "orgList", "1,2").toString());
        // A blank category takes every category of org 1 whose draft is not generated: qysdsjb and
        // zzs.
        assertEquals("[1 qysdsjb, 1 zzs]", run(task, "category", "", "orgList", "1").toString());
    }

    @Test
    public void declareTaskTakesNotGeneratedRowsAndMergesUnifiedCategoriesPerOrgAndAuthority() {
        String task = "kd.taxc.tam.business.mq.declare.BatchDeclareTask";
        // With combineDeclare "TRUE", org 1's two ccxws rows of authority 7 become one sub-task;
        // org 2's zzs is included because its declare status is nodata even though its draft is in
        // editing.
        assertEquals("[1 ccxws true, 1 zzs true, 2 ccxws true, 2 zzs true]",
                run(task, "category", "zzs,ccxws", "orgList", "1,2", "combineDeclare", "TRUE").toString());
        // org 1's qysdsjb is already declared, so only zzs is left, and without the combineDeclare
        // param the flag reads false.
        assertEquals("[1 zzs false]", run(task, "category", "zzs,qysdsjb", "orgList", "1").toString());
        // Two qtsf_fsstysbb rows for the same org and authority are expected to merge into one
        // sub-task even without combineDeclare.
        listing(1L, null, null, "qtsf_fsstysbb", "nodata", 7L);
        listing(1L, null, null, "qtsf_fsstysbb", "nodata", 7L);
        assertEquals("[1 qtsf_fsstysbb false]", run(task, "category", "qtsf_fsstysbb", "orgList", "1").toString());
    }

    @Test
    public void declareTaskByDraftIdsTakesEachDraftsOrgTypeAndPeriod() {
        Object d1 = TestData.save("tam_draft_bill", "org", 1L, "drafttype", "zzs", "startdate", MONTH, "enddate", MONTH).getPkValue();
        Object d2 = TestData.save("tam_draft_bill", "org", 3L, "drafttype", "qysdsjb", "startdate", MONTH, "enddate", MONTH).getPkValue();
        // With draft ids, org and category come from each draft, so org 3 and qysdsjb appear
        // although the category param is only zzs.
        assertEquals("[1 zzs false, 3 qysdsjb false]",
                run("kd.taxc.tam.business.mq.declare.BatchDeclareTask", "tamDraftBillIds", d1 + "," + d2, "category", "zzs").toString());
    }

    @Test
    public void accrualTaskByCategoryOrgListTakesTheToDoRowsOfEachPair() {
        // org 1 has one zzsjt row still to do and one already "C"; org 2 has to-do rows for zzsjt
        // and yhs (tax type 5).
        accrual(1L, "zzsjt", 1L, "nodata");
        accrual(1L, "zzsjt", 1L, "C");
        accrual(2L, "zzsjt", 1L, "nodata");
        accrual(2L, "yhs", 5L, "nodata");
        List<Map<String, Object>> pairs = Arrays.asList(pair("zzsjt", 1L, 1L), pair("yhs", 5L, 2L), pair("unknown", 1L, 1L));
        // Only pairs that match a to-do row give a sub-task: zzsjt for org 1 and yhs for org 2,
        // while "unknown" yields none.
        assertEquals("[1 zzsjt, 2 yhs]", run("kd.taxc.tam.business.accrual.BatchAccrualTask", "categoryOrgList", pairs).toString());
    }

    static void accrual(long org, String category, long taxtype, String status) {
        TestData.save("bdtaxr_accrual_listing", "org", org, "month", MONTH, "category", category, "taxtype", taxtype, "billstatus", status);
    }

    static Map<String, Object> pair(String category, long taxtype, long org) {
        Map<String, Object> map = new HashMap<>();
        map.put("category", category);
        map.put("taxtype", taxtype);
        map.put("org", org);
        return map;
    }

    @Test
    public void orgQueryTakesTheTaxLabelsOrgsPlusTheListOrTheListOrEveryTaxpayer() {
        // Label 51 gives org 2 and the list adds org 3; label 52 matches no tax main and the
        // result is empty although the list names org 1.
        assertEquals("[2, 3]", orgs("{\"id\":51}", "3"));
        assertEquals("[]", orgs("{\"id\":52}", "1"));
        // Without a label the list is returned in its given order; a blank list gives the taxpayer
        // orgs 1 and 2, leaving out org 3.
        assertEquals("[3, 1]", orgs(null, "3,1"));
        assertEquals("[1, 2]", orgs(null, " "));
    }

    static String orgs(String taxLabel, String orgList) {
        Map<String, Object> map = new HashMap<>();
        map.put("taxlabel", taxLabel);
        map.put("orgList", orgList);
        return BatchGenerateTaskOrgQueryHelper.getOrgList(map).toString();
    }
}
