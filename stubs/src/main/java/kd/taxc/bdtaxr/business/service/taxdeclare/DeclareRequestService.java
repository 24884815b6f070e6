// Replacement for the tax base module's declaration-request service interface.
package kd.taxc.bdtaxr.business.service.taxdeclare;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public interface DeclareRequestService {

    DeclareRequestModel buildFromParams(String orgId, String declareType, String startDate, String endDate);
}
