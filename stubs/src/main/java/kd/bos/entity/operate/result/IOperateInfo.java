// Stand-in for the platform's operation message (error or validation info of one row).
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();
}
