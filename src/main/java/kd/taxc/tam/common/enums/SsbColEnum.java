/*
 * Lists a fixed set of string-typed columns, each holding one RowMetaMsgInfo with its field id,
 * query field, display field and sort position. createDynamicCol returns all column metadata
 * ordered by sort, and can move one column, found by field id, to the front. getEnumByCode looks a
 * column up by that same field id. Each constant keeps a single metadata instance and hands it out
 * directly, so every caller and every list built here shares those objects, and a setter called on
 * one changes it for all.
 */
package kd.taxc.tam.common.enums;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataType;
import kd.taxc.tam.common.entity.RowMetaMsgInfo;

public enum SsbColEnum {
    ORG(new RowMetaMsgInfo().setDataType(DataType.StringType).setFieldId("org").setSort(2)
            .setQueryField("org")
            .setDisplayField("orgcol")),
    TAXATIONSYS(new RowMetaMsgInfo().setDataType(DataType.StringType).setFieldId("taxationsys").setSort(3)
            .setQueryField("taxationsys")
            .setDisplayField("taxationsyscol")),
    TAXAREAGROUP(new RowMetaMsgInfo().setDataType(DataType.StringType).setFieldId("taxareagroup").setSort(4)
            .setQueryField("taxareagroup")
            .setDisplayField("taxareagroupcol")),
    TAXOFFICE(new RowMetaMsgInfo().setDataType(DataType.StringType).setFieldId("taxoffice").setSort(5)
            .setQueryField("taxauthority")
            .setDisplayField("taxofficecol")),
    /**
     * Its field id equals its display field rather than its query field, and its query field names
     * two fields joined by a comma.
     */
    SQSSQ(new RowMetaMsgInfo().setDataType(DataType.StringType).setFieldId("ssqcol").setSort(6)
            .setQueryField("skssqq,skssqz")
            .setDisplayField("ssqcol")),
    TAX_TYPE(new RowMetaMsgInfo().setDataType(DataType.StringType).setFieldId("taxtypecol").setSort(7)
            .setQueryField("taxcatetory")
            .setDisplayField("taxtypecol")),
    SBB_TYPE(new RowMetaMsgInfo().setDataType(DataType.StringType).setFieldId("sbbtypecol").setSort(8)
            .setQueryField("templatetype")
            .setDisplayField("sbbtypecol")),
    SB_STATUS(new RowMetaMsgInfo().setDataType(DataType.StringType).setFieldId("sbstatuscol").setSort(9)
            .setQueryField("declarestatus")
            .setDisplayField("sbstatuscol")),
    JQ_STATUS(new RowMetaMsgInfo().setDataType(DataType.StringType).setFieldId("jqstatuscol").setSort(10)
            .setQueryField("paystatus")
            .setDisplayField("jqstatuscol")),
    BILLNO(new RowMetaMsgInfo().setDataType(DataType.StringType).setFieldId("sbbnocol").setSort(11)
            .setQueryField("sbbno")
            .setDisplayField("sbbnocol")),
    /**
     * With sort 12 this column ends the list unless it is moved to the front.
     */
    ID(new RowMetaMsgInfo().setDataType(DataType.StringType).setFieldId("id").setSort(12)
            .setQueryField("id")
            .setDisplayField("id"));

    private RowMetaMsgInfo rowMetaMsgInfo;

    public RowMetaMsgInfo getRowMetaMsgInfo() {
        return rowMetaMsgInfo;
    }

    SsbColEnum(RowMetaMsgInfo rowMetaMsgInfo) {
        this.rowMetaMsgInfo = rowMetaMsgInfo;
    }

    /**
     * Matches on fieldId, not on queryField, ignoring case. Returns null when no column matches,
     * so callers must check.
     */
    public static SsbColEnum getEnumByCode(String code) {
        for (SsbColEnum sumColEnum : SsbColEnum.values()) {
            if (sumColEnum.getRowMetaMsgInfo().getFieldId().equalsIgnoreCase(code)) {
                return sumColEnum;
            }
        }
        return null;
    }

    /**
     * 基于分组，总结某一列作为第一列
     */
    public static List<RowMetaMsgInfo> createDynamicCol(String code) {
        // A new mutable list is built on each call, so the removal and insertion below never
        // change the enum itself. The sort values 2 to 12 are unique, which puts ORG first.
        List<RowMetaMsgInfo> cols = Arrays.stream(SsbColEnum.values()).map(t -> t.getRowMetaMsgInfo()).sorted(Comparator.comparing(RowMetaMsgInfo::getSort)).collect(Collectors.toList());
        RowMetaMsgInfo firstColumn = null;
        int index = 0;
        for (int i = 0; i < cols.size(); i++) {
            RowMetaMsgInfo temp = cols.get(i);
            // If the requested column is already first, there is nothing to move, so the loop
            // stops and firstColumn stays null.
            if (i == 0 && temp.getFieldId().equalsIgnoreCase(code)) {
                break;
            }
            if (temp.getFieldId().equalsIgnoreCase(code)) {
                firstColumn = temp;
                index = i;
                break;
            }
        }
        // Example: code "sbstatuscol" matches SB_STATUS at index 7 (sort 9). It is removed and
        // reinserted at index 0, and ORG through SBB_TYPE each shift one place right. An unknown
        // or null code matches nothing and leaves the sorted order unchanged.
        if (null != firstColumn && 0 != index) {
            cols.remove(index);
            cols.add(0, firstColumn);
        }
        return cols;
    }
}
