// Replacement for the tax base module's template-type catalogue: display names, tax names and accrual types.
package kd.taxc.bdtaxr.common.constant;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TemplateTypeConstant {
    /** Template types of the VAT accrual drafts (each resolves through TemplateEnum.getEnumByDraftType). */
    public static final Collection<String> TCVAT_SJJT_TYPES = Collections.unmodifiableList(Arrays.asList("zzsjt_ybnsr", "zzsjt_xgmnsr"));

    private static final Map<String, String> NSR_TYPE_MAP;
    private static final Map<String, String> TAX_NAME_MAP;

    static {
        String[][] types = {
                // declarations
                {"zzsybnsr", "增值税一般纳税人申报表"}, {"zzsxgmnsr", "增值税小规模纳税人申报表"}, {"zzsyjskb", "增值税预缴税款表"},
                {"ccxws", "财产和行为税合并申报表"}, {"whsyjsf", "文化事业建设费申报表"}, {"qtsf_tysbb", "其他税费通用申报表"},
                {"qtsf_fsstysbb", "非税收入通用申报表"}, {"qysdsjb", "企业所得税月(季)度预缴申报表"}, {"qysdsnb", "企业所得税年度申报表"},
                {"qysds_hdzs_jb", "企业所得税核定征收季度申报表"}, {"qysds_hdzs_nb", "企业所得税核定征收年度申报表"},
                {"qysdsnb_fzjg", "企业所得税年度申报表(分支机构)"}, {"FR0001", "资产负债表"}, {"FR0002", "利润表"},
                {"FR0003", "现金流量表"}, {"FR0004", "所有者权益变动表"}, {"FR0011", "财务报表附注"},
                {"szys_a", "水资源税申报表(A类)"}, {"szys_b", "水资源税申报表(B类)"},
                // drafts
                {"draft_qysdsjb", "企业所得税季度底稿"}, {"draft_qysdsnb", "企业所得税年度底稿"}, {"draft_zzsybnsr", "增值税一般纳税人底稿"},
                {"draft_zzsxgmnsr", "增值税小规模纳税人底稿"}, {"draft_zzsybnsr_yz_zjg", "增值税预缴总机构底稿"},
                {"draft_zzsybnsr_ybhz", "增值税一般纳税人汇总底稿"}, {"draft_zzsybnsr_hz_zjg", "增值税汇总总机构底稿"},
                // accrual drafts
                {"sdsjt_bd", "所得税计提底稿(本地)"}, {"sdsjt_jt", "所得税计提底稿(集团)"}, {"zzsjt_ybnsr", "增值税计提底稿(一般纳税人)"},
                {"zzsjt_xgmnsr", "增值税计提底稿(小规模纳税人)"}, {"fcs", "房产税计提底稿"}, {"cztdsys", "城镇土地使用税计提底稿"},
                {"yhs", "印花税计提底稿"}, {"hjbhs", "环境保护税计提底稿"}, {"ccs", "车船税计提底稿"}, {"szys", "水资源税计提底稿"}};
        Map<String, String> map = new LinkedHashMap<>();
        for (String[] type : types) {
            map.put(type[0], type[1]);
        }
        NSR_TYPE_MAP = Collections.unmodifiableMap(map);
        Map<String, String> tax = new LinkedHashMap<>();
        tax.put("szys_a", "水资源税");
        tax.put("szys_b", "水资源税");
        TAX_NAME_MAP = Collections.unmodifiableMap(tax);
    }

    /** Template type to display name. */
    public static Map<String, String> getNsrtypemap() {
        return NSR_TYPE_MAP;
    }

    /** Template type to the tax-type name stored with its declaration entries. */
    public static Map<String, String> getMap() {
        return TAX_NAME_MAP;
    }

    private static final List<String> TAX_CODES = Arrays.asList("zzs", "qysds", "ccxws", "whsyjsf", "qtsf", "szys");

    /** Tax code of a declaration template type (zzs, qysds, ccxws, whsyjsf, qtsf, szys, cwbb), or null. */
    public static String getTypeByValue(String templateType) {
        if (templateType == null) {
            return null;
        }
        if (templateType.startsWith("FR")) {
            return "cwbb";
        }
        for (String code : TAX_CODES) {
            if (templateType.startsWith(code)) {
                return code;
            }
        }
        return null;
    }
}
