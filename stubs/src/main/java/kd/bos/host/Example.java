// Stand-in for the platform's start: loads sample data, opens the tax task centre as a user would and prints what it shows.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public final class Example {

    private static final String[] DECLARE_STATS = {"nsztsl", "sbbsl", "wss", "yss", "yjk", "wjk", "yjznj"};
    private static final String[] ACCRUAL_STATS = {"nsztsl2", "jtdgsl", "yjt", "wjt", "yrz", "wrz", "yjtsj"};

    private Example() {
    }

    /**
     * Prints what the view holds to standard output instead of rendering the page in the
     * platform's web client.
     */
    public static void main(String[] args) {
        loadSampleData();
        FormShowParameter p = new FormShowParameter();
        p.setFormId("tam_task_center");
        FormView view = Host.open(p);
        System.out.println("Task centre, declaration month " + DateUtils.format((Date) view.getValue("declaredate"), "yyyy-MM"));
        print(view, DECLARE_STATS, "progressbarap1", "progressbarap");
        for (String list : new String[]{"billlistap", "billlistap8", "billlistap1", "billlistap2", "billlistap3"}) {
            printList(view, list);
        }
        view.selectTab("tabap1", "sjjt1");
        System.out.println("Accrual page, month " + DateUtils.format((Date) view.getValue("accrualdate"), "yyyy-MM"));
        print(view, ACCRUAL_STATS, "jtwcl", "rzwcl");
        String[][] pages = {{"wsstabpageap2", "billlistap4"}, {"wsbtabpageap2", "billlistap5"},
                {"wjktabpageap2", "billlistap6"}, {"ywctabpageap2", "billlistap7"}};
        for (String[] page : pages) {
            view.selectTab("tabap5", page[0]);
            printList(view, page[1]);
        }
        view.selectTab("tabap1", "nssb1");
        view.selectTab("tabap3", "wsbtabpageap");
        view.clickHyperLink("billlistap1", 0, "billno");
        FormShowParameter shown = view.getShownForms().get(view.getShownForms().size() - 1);
        System.out.println("Clicked the first declaration number: opened " + shown.getFormId() + " " + shown.getCustomParams());
        view.clickItem("submit");
        System.out.println("Clicked submit with no row selected.");
        System.out.println("Notifications: tips " + view.getTips() + ", errors " + view.getErrors()
                + ", successes " + view.getSuccesses() + ", messages " + view.getMessages());
    }

    private static void print(FormView view, String[] fields, String bar1, String bar2) {
        StringBuilder sb = new StringBuilder(" ");
        for (String f : fields) {
            sb.append(' ').append(f).append('=').append(view.getValue(f));
        }
        System.out.println(sb + "  " + bar1 + "=" + view.getPercent(bar1) + "%  " + bar2 + "=" + view.getPercent(bar2) + "%");
    }

    private static void printList(FormView view, String list) {
        System.out.println("  " + list + ":");
        for (Map<String, Object> row : view.getListRows(list)) {
            System.out.println("    " + row);
        }
    }

    /** Two taxpayer orgs and a third org that is no taxpayer, with this month's listings, declarations and accruals. */
    public static void loadSampleData() {
        Date month = DateUtils.getFirstDateOfMonth(new Date());
        Date start = DateUtils.getFirstDateOfMonth(new Date(month.getTime() - 86400000L));
        Date end = DateUtils.getLastDateOfMonth(start);
        save("bos_user", "id", 1L, "name", "admin");
        String[] orgs = {"Head office", "East branch", "West branch"};
        for (int i = 0; i < orgs.length; i++) {
            save("bos_org", "id", i + 1L, "number", "10" + (i + 1), "name", orgs[i]);
            save("tctb_tax_main", "taxorg", i + 1L, "istaxpayer", i < 2, "status", "C", "enable", "1");
        }
        Object[] listing = {"org", 0L, "month", month, "skssqq", start, "skssqz", end, "taxationsys", 1L, "taxareagroup", 1L};
        saveWith("bdtaxr_taxable_listing", listing, "org", 1L, "sbbcategory", "zzs", "templatetype", "zzsybnsr",
                "declarestatus", "declared", "sbbno", "SBB-001", "draftstatus", "editing", "draftno", "DG-001");
        saveWith("bdtaxr_taxable_listing", listing, "org", 1L, "sbbcategory", "qysdsjb", "templatetype", "qysdsjb",
                "declarestatus", "nodata", "draftstatus", "nodata");
        saveWith("bdtaxr_taxable_listing", listing, "org", 2L, "sbbcategory", "zzs", "templatetype", "zzsxgmnsr",
                "declarestatus", "editing", "sbbno", "SBB-002", "draftstatus", "noneed");
        saveWith("bdtaxr_taxable_listing", listing, "org", 2L, "sbbcategory", "qysdsjb", "templatetype", "qysdsjb",
                "declarestatus", "declared", "sbbno", "SBB-003", "draftstatus", "noneed");
        saveWith("bdtaxr_taxable_listing", listing, "org", 1L, "sbbcategory", "xfsjfj", "declarestatus", "nodata");
        save("tcvat_nsrxx", "billno", "SBB-001", "org", 1L, "type", "zzsybnsr", "skssqq", start, "skssqz", end,
                "declarestatus", "declared", "paystatus", "unpaid", "bqybtse", new BigDecimal("1200.50"), "riskcontent", "normal");
        save("tcvat_nsrxx", "billno", "SBB-002", "org", 2L, "type", "zzsxgmnsr", "skssqq", start, "skssqz", end,
                "declarestatus", "editing", "paystatus", "unpaid", "bqybtse", new BigDecimal("300"), "riskcontent", "risk");
        save("tcvat_nsrxx", "billno", "SBB-003", "org", 2L, "type", "qysdsjb", "skssqq", start, "skssqz", end,
                "declarestatus", "declared", "paystatus", "nopay", "bqybtse", new BigDecimal("-50"), "riskcontent", "normal");
        DynamicObject draft = save("tctb_draft_main", "billno", "DG-001", "org", 1L, "templatetype", "draft_zzsybnsr", "startdate", start,
                "enddate", end, "sbbno", "SBB-001", "draftpurpose", "nssb");
        DynamicObject draftValues = BusinessDataServiceHelper.newDynamicObject("tcvat_query_ybnsr");
        draftValues.set("id", draft.getPkValue());
        draftValues.getDynamicObjectCollection("entryentity").addNew().set("ybtse", new BigDecimal("1200.50"));
        SaveServiceHelper.save(new DynamicObject[]{draftValues});
        Object[] accrual = {"month", month, "skssqq", start, "skssqz", end, "category", "zzsjt"};
        saveWith("bdtaxr_accrual_listing", accrual, "billno", "JT-001", "org", 1L, "billstatus", "nodata");
        saveWith("bdtaxr_accrual_listing", accrual, "billno", "JT-002", "org", 1L, "billstatus", "C");
        saveWith("bdtaxr_accrual_listing", accrual, "billno", "JT-003", "org", 2L, "billstatus", "C");
        saveWith("bdtaxr_accrual_listing", accrual, "billno", "JT-004", "org", 2L, "billstatus", "C");
        save("tpo_declare_main_tsd", "billno", "JT-002", "org", 1L, "templatetype", "zzsjt_ybnsr", "skssqq", start,
                "skssqz", end, "generatebusinessdoc", false, "jtynsesum", new BigDecimal("500"));
        save("tpo_declare_main_tsd", "billno", "JT-003", "org", 2L, "templatetype", "zzsjt_xgmnsr", "skssqq", start,
                "skssqz", end, "generatebusinessdoc", true, "jtynsesum", new BigDecimal("800"));
        save("itp_proviston_taxes", "billno", "JTD-003", "taxorg", 2L, "entitynumber", "JT-003", "isvoucher", "1",
                "total", new BigDecimal("800"));
        save("itp_proviston_taxes", "billno", "JTD-004", "taxorg", 2L, "entitynumber", "JT-004", "isvoucher", "0",
                "total", new BigDecimal("200"));
    }

    private static DynamicObject saveWith(String entity, Object[] shared, Object... nameValues) {
        Object[] all = new Object[shared.length + nameValues.length];
        System.arraycopy(shared, 0, all, 0, shared.length);
        System.arraycopy(nameValues, 0, all, shared.length, nameValues.length);
        return save(entity, all);
    }

    private static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
