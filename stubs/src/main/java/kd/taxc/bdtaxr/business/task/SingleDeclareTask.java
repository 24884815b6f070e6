// Replacement for the tax base module's SingleDeclareTask engine (outside engine): records that it ran with its params.
package kd.taxc.bdtaxr.business.task;

public class SingleDeclareTask extends AbstractSingleTask {
}
