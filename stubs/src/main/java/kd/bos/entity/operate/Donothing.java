// Stand-in for the platform's "do nothing" operation type (its plug-ins do the work).
package kd.bos.entity.operate;

import kd.bos.form.operate.EntityOperate;

public class Donothing extends EntityOperate {
}
