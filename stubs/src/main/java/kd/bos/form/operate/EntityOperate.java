// Stand-in for the platform's entity operation (an operation on the rows of an entity).
package kd.bos.form.operate;

public class EntityOperate extends FormOperate {
}
