// Stand-in for the platform's workflow execution of one bill (built by the host).
package kd.bos.workflow.api;

public class SimpleAgentExecution implements AgentExecution {

    private final String businessKey;

    public SimpleAgentExecution(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }
}
