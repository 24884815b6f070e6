// Replacement for the tax base module's data-synchronise message body (declaration id, template type, org).
package kd.taxc.bdtaxr.common.mq.datasynchronize;

public class SynchronizeParam {
    private Long id;
    private String templateType;
    private Long orgId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
