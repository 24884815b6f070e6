/*
 * Maps template type codes to a metadata name, and for QYSDSJB and QYSDSNB also to a list of
 * nsrTypes. Lookups go by the type code, not the enum name, and are case-sensitive.
 */
package kd.taxc.tam.common.enums;

import java.util.Arrays;
import java.util.List;

/**
 * 模板类型与metadata的映射关系
 */
public enum TemplateTypeMetadataEnum {
    QYSDSJB("qysdsjb", "tccit_query_report", Arrays.asList("qysdsjb", "qysds_hdzs_jb")),
    QYSDSNB("qysdsnb", "tccit_quarterly_report", Arrays.asList("qysdsnb", "qysds_hdzs_nb", "qysdsnb_fzjg")),
    /**
     * Constants built with the two-argument constructor leave nsrTypes null, so callers of
     * getNsrTypes must check for null before iterating.
     */
    ZZS("zzs", "tcvat_zzs_declare_list"),
    ZZSYJSKB("zzsyjskb", "tcvat_prepay_declare_bill"),
    CCXWS("ccxws", "tcret_query_report"),
    /**
     * The enum name TYSF differs from its type code "qtsf", and only "qtsf" finds this entry.
     */
    TYSF("qtsf", "totf_tysb_declare_main"),
    WHSYJSF("whsyjsf", "totf_whsyjs_declare_query"),
    /**
     * Because matching is case-sensitive, only the upper-case "FR" finds this entry.
     */
    FR("FR", "tcvvt_main_declare_list"),
    SZYS("szys", "tcwat_declare_query");
    private String type;
    private String metadata;
    private List<String> nsrTypes;

    public String getType() {
        return this.type;
    }

    public String getMetadata() {
        return this.metadata;
    }

    public List<String> getNsrTypes() {
        return nsrTypes;
    }

    TemplateTypeMetadataEnum(String type, String metadata) {
        this.type = type;
        this.metadata = metadata;
    }

    TemplateTypeMetadataEnum(String type, String metadata, List<String> nsrTypes) {
        this.type = type;
        this.metadata = metadata;
        this.nsrTypes = nsrTypes;
    }

    /**
     * 根据type获取metadata
     */
    public static String getMetadataByType(String type) {
        for (TemplateTypeMetadataEnum value : TemplateTypeMetadataEnum.values()) {
            // equals is called on the stored type, so a null argument matches nothing and the
            // method returns an empty string.
            if (value.type.equals(type))
                return value.metadata;
        }
        return "";
    }

    /**
     * 根据type获取TemplateTypeMetadataEnum
     */
    public static TemplateTypeMetadataEnum getEnumByType(String type) {
        for (TemplateTypeMetadataEnum value : TemplateTypeMetadataEnum.values()) {
            if (value.type.equals(type))
                return value;
        }
        // Unlike getMetadataByType, an unknown type here gives null rather than an empty string.
        return null;
    }
}
