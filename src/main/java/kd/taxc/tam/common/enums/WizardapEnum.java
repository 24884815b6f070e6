/*
 * Defines a set of status groups, each with a multi-language name, a step value ("finish",
 * "process" or "error") and a list of status keys. Every constant stores the same declareStatus
 * and payStatus: the field ids of the SB_STATUS and JQ_STATUS columns in SsbColEnum. Constants
 * differ only in their fieldKeys, name and step. getStatus finds a constant by its loaded name.
 */
package kd.taxc.tam.common.enums;

import java.util.Arrays;
import java.util.List;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

public enum WizardapEnum {
    /**
     * The key lists overlap: "unpaid" appears in WBZ, SBZ, WSB and SBCG, "declared" in SBCG, WJK
     * and JKCG, and "submitted" in SBZ and SBCG. A single key therefore does not identify one
     * constant.
     */
    WBZ(SsbColEnum.SB_STATUS.getRowMetaMsgInfo().getFieldId(), SsbColEnum.JQ_STATUS.getRowMetaMsgInfo().getFieldId(), Arrays.asList("nodata", "unpaid"), new MultiLangEnumBridge("未编制","WizardapEnum_0","taxc-tam"),"finish"),
    SBZ(SsbColEnum.SB_STATUS.getRowMetaMsgInfo().getFieldId(), SsbColEnum.JQ_STATUS.getRowMetaMsgInfo().getFieldId(), Arrays.asList("editing", "declaring", "importing", "submitted", "unpaid"), new MultiLangEnumBridge("申报中","WizardapEnum_1","taxc-tam"),"process"),
    WSB(SsbColEnum.SB_STATUS.getRowMetaMsgInfo().getFieldId(), SsbColEnum.JQ_STATUS.getRowMetaMsgInfo().getFieldId(), Arrays.asList("declarefailed", "unpaid"), new MultiLangEnumBridge("申报失败","WizardapEnum_2","taxc-tam"),"error"),
    SBCG(SsbColEnum.SB_STATUS.getRowMetaMsgInfo().getFieldId(), SsbColEnum.JQ_STATUS.getRowMetaMsgInfo().getFieldId(), Arrays.asList("declared", "unpaid","yypaid", "submitted", "paying","yypayfailed"), new MultiLangEnumBridge("申报成功待缴款","WizardapEnum_3","taxc-tam"),"finish"),
    WJK(SsbColEnum.SB_STATUS.getRowMetaMsgInfo().getFieldId(), SsbColEnum.JQ_STATUS.getRowMetaMsgInfo().getFieldId(), Arrays.asList("declared", "payfailed"), new MultiLangEnumBridge("缴款失败","WizardapEnum_4","taxc-tam"),"error"),
    JKCG(SsbColEnum.SB_STATUS.getRowMetaMsgInfo().getFieldId(), SsbColEnum.JQ_STATUS.getRowMetaMsgInfo().getFieldId(), Arrays.asList("declared", "partpaid", "nopay", "paid"), new MultiLangEnumBridge("缴款成功/无需缴款","WizardapEnum_5","taxc-tam"),"finish");

    private MultiLangEnumBridge multiLangEnumBridge;
    private String declareStatus;
    private String payStatus;
    private String step;
    private List<String> fieldKeys;

    /**
     * WBZ, SBCG and JKCG all return "finish", and WSB and WJK both return "error", so a step value
     * does not identify a constant either.
     */
    public String getStep() {
        return step;
    }

    WizardapEnum(String declareStatus, String payStatus, List<String> fieldKeys, MultiLangEnumBridge multiLangEnumBridge, String step) {
        this.declareStatus = declareStatus;
        this.payStatus = payStatus;
        this.step = step;
        this.multiLangEnumBridge = multiLangEnumBridge;
        this.fieldKeys = fieldKeys;
    }

    public String getName() {
        return multiLangEnumBridge.loadKDString();
    }

    public String getDeclareStatus() {
        return declareStatus;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    public static WizardapEnum getStatus(String mulName) {
        for (WizardapEnum value : values()) {
            // The argument is compared with the text returned by loadKDString, so it must match
            // the name exactly as loaded. An unmatched or null name returns null.
            if (value.getName().equals(mulName))
                return value;
        }
        return null;
    }
}
