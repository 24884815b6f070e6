// Replacement for the tax base module's step page descriptor: the entity whose list a step shows.
package kd.taxc.bdtaxr.common.taxdeclare;

public class DeclarePageType {
    private final String entity;

    public DeclarePageType(String entity) {
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }
}
