// Replacement for the tax base module's multi-language text holder used inside enum constants.
package kd.taxc.bdtaxr.common.i18n;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
    private final String defaultText;
    private final String resourceKey;
    private final String systemType;

    public MultiLangEnumBridge(String defaultText, String resourceKey, String systemType) {
        this.defaultText = defaultText;
        this.resourceKey = resourceKey;
        this.systemType = systemType;
    }

    /** The localised text of the key (the default text when there is no translation). */
    public String loadKDString() {
        return ResManager.loadKDString(defaultText, resourceKey, systemType, new Object[0]);
    }
}
