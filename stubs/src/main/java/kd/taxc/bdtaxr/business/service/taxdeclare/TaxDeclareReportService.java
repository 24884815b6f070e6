// Replacement for the tax base module's declaration-report service interface.
package kd.taxc.bdtaxr.business.service.taxdeclare;

public interface TaxDeclareReportService {

    /** Recalculates and saves the declaration described by the JSON of a DeclareRequestModel; returns its id. */
    Object recalDeclare(String requestJson);
}
