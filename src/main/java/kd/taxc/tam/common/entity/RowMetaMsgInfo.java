/*
 * Holds the metadata of one column: an id, a display field, a query field, a name, a data type and
 * a sort position. Every setter returns the same instance, so a column can be built in one chained
 * expression, as SsbColEnum and its constants do.
 */
package kd.taxc.tam.common.entity;

import kd.bos.algo.DataType;

public class RowMetaMsgInfo {
    private String fieldId;
    private String displayField;
    /**
     * May name several comma-joined fields, as in SsbColEnum.SQSSQ's "skssqq,skssqz".
     */
    private String queryField;
    private String fieldName;
    private DataType dataType;
    /**
     * Ordering key that SsbColEnum.createDynamicCol sorts on in ascending order; it stays 0 if
     * never set.
     */
    private int sort;

    public String getFieldName() {
        return fieldName;
    }

    public RowMetaMsgInfo setFieldName(String fieldName) {
        this.fieldName = fieldName;
        return this;
    }

    public String getDisplayField() {
        return displayField;
    }

    public RowMetaMsgInfo setDisplayField(String displayField) {
        this.displayField = displayField;
        return this;
    }

    public String getQueryField() {
        return queryField;
    }

    public RowMetaMsgInfo setQueryField(String queryField) {
        this.queryField = queryField;
        return this;
    }

    public int getSort() {
        return sort;
    }

    public RowMetaMsgInfo setSort(int sort) {
        this.sort = sort;
        return this;
    }

    public String getFieldId() {
        return fieldId;
    }

    public RowMetaMsgInfo setFieldId(String fieldId) {
        this.fieldId = fieldId;
        return this;
    }

    public DataType getDataType() {
        return dataType;
    }

    public RowMetaMsgInfo setDataType(DataType dataType) {
        this.dataType = dataType;
        return this;
    }
}
