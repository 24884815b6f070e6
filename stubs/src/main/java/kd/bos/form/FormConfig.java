// Stand-in for the platform's form configuration: the list form used for an entity.
package kd.bos.form;

public class FormConfig {
    private final String listFormId;

    public FormConfig(String listFormId) {
        this.listFormId = listFormId;
    }

    public String getListFormId() {
        return listFormId;
    }
}
