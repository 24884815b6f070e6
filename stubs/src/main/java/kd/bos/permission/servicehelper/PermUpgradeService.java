// Stand-in for the platform's permission upgrade service base.
package kd.bos.permission.servicehelper;

import kd.bos.service.upgrade.IUpgradeService;

public class PermUpgradeService implements IUpgradeService {
}
