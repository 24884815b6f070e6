// Stand-in for the platform's delete operation type.
package kd.bos.entity.operate;

import kd.bos.form.operate.EntityOperate;

public class Delete extends EntityOperate {
}
