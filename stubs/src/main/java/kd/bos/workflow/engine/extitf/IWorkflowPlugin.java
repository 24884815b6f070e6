// Stand-in for the platform's workflow node plug-in interface.
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {

    void notify(AgentExecution execution);
}
