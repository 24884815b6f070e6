// Stand-in for the platform's workflow execution handed to workflow plug-ins.
package kd.bos.workflow.api;

public interface AgentExecution {

    String getBusinessKey();
}
