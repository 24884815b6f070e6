// Replacement for the tax base module's draft-generation request message (queue taxc.bdtaxr.draft.generate).
package kd.taxc.bdtaxr.business.mq.consumer;

public class DraftMQMessage {
    private Long org;
    private String category;
    private String skssqq;
    private String skssqz;

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }
}
