// Replacement for the tax base module's accrual-draft hyperlink targets: which page opens for a template type.
package kd.taxc.bdtaxr.common.enums;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public enum ProvisionHyperlinkParamsEnum {
    /** Marker of an unsupported template type. */
    DEFAULT(null, null),
    SDSJT_BD("sdsjt_bd", null),
    SDSJT_JT("sdsjt_jt", null),
    DRAFT_QYSDSJB("draft_qysdsjb", null),
    ZZSJT_YBNSR("zzsjt_ybnsr", null),
    ZZSJT_XGMNSR("zzsjt_xgmnsr", null),
    FCS("fcs", "tcret_fcs_accrual_draft"),
    CZTDSYS("cztdsys", "tcret_fcs_accrual_draft"),
    YHS("yhs", "tcret_yhs_acccrual"),
    HJBHS("hjbhs", "tcret_hbs_accrual_draft"),
    CCS("ccs", "tcret_ccs_accrual_draft");

    private final String templateType;
    /** Accrual bill opened by primary key; null means the template's draft page (TemplateEnum). */
    private final String billFormId;

    ProvisionHyperlinkParamsEnum(String templateType, String billFormId) {
        this.templateType = templateType;
        this.billFormId = billFormId;
    }

    public String getTemplateType() {
        return templateType;
    }

    /** Never null: DEFAULT when the type is unknown. */
    public static ProvisionHyperlinkParamsEnum getEnumByTemplateType(String templateType) {
        for (ProvisionHyperlinkParamsEnum value : values()) {
            if (value.templateType != null && value.templateType.equals(templateType)) {
                return value;
            }
        }
        return DEFAULT;
    }

    /** Parameter that opens the accrual draft of a declare-main row (the caller sets the show type). */
    public FormShowParameter createFormShowParameter(DynamicObject row) {
        Map<String, Object> params = new HashMap<>(16);
        DynamicObject org = row.getDynamicObject("org");
        params.put("orgid", org == null ? null : org.getString("id"));
        params.put("orgname", org == null ? null : org.getString("name"));
        params.put("templatetype", templateType);
        params.put("skssqq", DateUtils.format(row.getDate("skssqq"), "yyyy-MM-dd"));
        params.put("skssqz", DateUtils.format(row.getDate("skssqz"), "yyyy-MM-dd"));
        params.put("taxationsys", row.getLong("taxsystem.id"));
        params.put("billno", row.getString("billno"));
        params.put("zt_type", row.getString("accountsettype"));
        params.put("draftpurpose", "sjjt");
        FormShowParameter param;
        if (billFormId != null) {
            BillShowParameter bill = new BillShowParameter();
            bill.setPkId(row.getPkValue());
            bill.setFormId(billFormId);
            params.put("drafttype", templateType);
            param = bill;
        } else {
            param = new FormShowParameter();
            TemplateEnum template = TemplateEnum.getEnumByDraftType(templateType);
            param.setFormId(template == null ? null : template.getDraftPage());
        }
        param.setCustomParams(params);
        return param;
    }
}
