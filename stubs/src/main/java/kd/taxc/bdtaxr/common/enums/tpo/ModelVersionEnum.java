// Replacement for the tax base module's declaration model versions.
package kd.taxc.bdtaxr.common.enums.tpo;

public enum ModelVersionEnum {
    MODEL2("2"),
    MODEL3("3");

    private final String key;

    ModelVersionEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The version with that key, or null. */
    public static ModelVersionEnum getEnumByKey(String key) {
        for (ModelVersionEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }
}
