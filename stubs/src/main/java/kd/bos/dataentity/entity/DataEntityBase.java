// Stand-in for the platform's data entity base: primary key access.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
