// Stand-in for the platform's list cell formatting listener.
package kd.bos.list.events;

import kd.bos.entity.datamodel.events.PackageDataEvent;

public interface PackageDataListener {
    void packageData(PackageDataEvent e);
}
