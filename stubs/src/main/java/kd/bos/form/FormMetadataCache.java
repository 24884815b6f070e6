// Stand-in for the platform's form metadata cache: list form config of an entity ("list"."formId" or bos_list).
package kd.bos.form;

import java.util.Map;

import kd.bos.host.Meta;

public class FormMetadataCache {
    public static FormConfig getListFormConfig(String entityNumber) {
        Map<String, Object> meta = Meta.get(entityNumber);
        Object list = meta == null ? null : meta.get("list");
        Object formId = list instanceof Map ? ((Map<?, ?>) list).get("formId") : null;
        return new FormConfig(formId == null ? "bos_list" : formId.toString());
    }
}
