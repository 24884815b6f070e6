// Replacement for the tax base module's taxable-listing row bean (bdtaxr_taxable_listing), JSON round-trippable.
package kd.taxc.bdtaxr.common.taxdeclare.dto;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class TaxableListDto {
    /** declarestatus of a listing row whose declaration is not generated yet. */
    public static final String DECLARESTATUS_WBZ = "nodata";
    /** draftstatus of a listing row whose draft is not generated yet. */
    public static final String DRAFTSTATUS_WBZ = "nodata";
    private Long id;
    private Long org;
    private Date skssqq;
    private Date skssqz;
    private String paystatus;
    private String declarestatus;
    private Long taxcatetory;
    private Long taxauthority;
    private String sbbcategory;
    private String dgcategory;
    private String draftstatus;
    private String sbbno;
    private Date month;
    private Date modifytime;
    private String templatetype;
    private Long templateid;
    private Date deadline;

    /** Built from a bdtaxr_taxable_listing query row (references read as their ids). */
    public static TaxableListDto getInstanceFromOrm(DynamicObject row) {
        TaxableListDto dto = new TaxableListDto();
        dto.setId(toId(row.get("id")));
        dto.setOrg(toId(row.get("org")));
        dto.setSkssqq(row.getDate("skssqq"));
        dto.setSkssqz(row.getDate("skssqz"));
        dto.setPaystatus(row.getString("paystatus"));
        dto.setDeclarestatus(row.getString("declarestatus"));
        dto.setTaxcatetory(toId(row.get("taxcatetory")));
        dto.setTaxauthority(toId(row.get("taxauthority")));
        dto.setSbbcategory(row.getString("sbbcategory"));
        dto.setDgcategory(row.getString("dgcategory"));
        dto.setDraftstatus(row.getString("draftstatus"));
        dto.setSbbno(row.getString("sbbno"));
        dto.setMonth(row.getDate("month"));
        dto.setModifytime(row.getDate("modifytime"));
        dto.setTemplatetype(row.getString("templatetype"));
        dto.setTemplateid(toId(row.get("templateid")));
        dto.setDeadline(row.getDate("deadline"));
        return dto;
    }

    private static Long toId(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || !value.toString().trim().matches("-?\\d+") ? null : Long.valueOf(value.toString().trim());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Date getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(Date skssqq) {
        this.skssqq = skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(Date skssqz) {
        this.skssqz = skssqz;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getDeclarestatus() {
        return declarestatus;
    }

    public void setDeclarestatus(String declarestatus) {
        this.declarestatus = declarestatus;
    }

    public Long getTaxcatetory() {
        return taxcatetory;
    }

    public void setTaxcatetory(Long taxcatetory) {
        this.taxcatetory = taxcatetory;
    }

    public Long getTaxauthority() {
        return taxauthority;
    }

    public void setTaxauthority(Long taxauthority) {
        this.taxauthority = taxauthority;
    }

    public String getSbbcategory() {
        return sbbcategory;
    }

    public void setSbbcategory(String sbbcategory) {
        this.sbbcategory = sbbcategory;
    }

    public String getDgcategory() {
        return dgcategory;
    }

    public void setDgcategory(String dgcategory) {
        this.dgcategory = dgcategory;
    }

    public String getDraftstatus() {
        return draftstatus;
    }

    public void setDraftstatus(String draftstatus) {
        this.draftstatus = draftstatus;
    }

    public String getSbbno() {
        return sbbno;
    }

    public void setSbbno(String sbbno) {
        this.sbbno = sbbno;
    }

    public Date getMonth() {
        return month;
    }

    public void setMonth(Date month) {
        this.month = month;
    }

    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }

    public String getTemplatetype() {
        return templatetype;
    }

    public void setTemplatetype(String templatetype) {
        this.templatetype = templatetype;
    }

    public Long getTemplateid() {
        return templateid;
    }

    public void setTemplateid(Long templateid) {
        this.templateid = templateid;
    }

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }
}
