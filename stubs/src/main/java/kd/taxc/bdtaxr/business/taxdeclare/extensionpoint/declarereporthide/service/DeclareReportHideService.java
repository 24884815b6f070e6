// Replacement for the tax base module's extension point: sheets to leave out of a declaration export.
package kd.taxc.bdtaxr.business.taxdeclare.extensionpoint.declarereporthide.service;

import java.util.List;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;

public interface DeclareReportHideService {

    List<String> hideSheets(DeclareRequestModel request);
}
