// Stand-in for the platform's data model of a form: field values over one data entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {
    Object getValue(String field);

    void setValue(String field, Object value);

    IDataEntityProperty getProperty(String field);

    DynamicObject getDataEntity();
}
