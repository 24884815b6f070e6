// Stand-in for the platform's common filter column: preset value, mandatory flag and combo options.
package kd.bos.filter;

public class CommonFilterColumn extends FilterColumn {
    private Object defaultValue;
    private boolean mustInput;

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
