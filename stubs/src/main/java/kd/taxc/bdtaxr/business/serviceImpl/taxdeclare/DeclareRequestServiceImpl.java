// Replacement for the tax base module's declaration-request service: builds the request of one org / type / period.
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.service.taxdeclare.DeclareRequestService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class DeclareRequestServiceImpl implements DeclareRequestService {

    /** Dates are normalised to DateUtils.format text; the template is the one configured for the org and period, if any. */
    @Override
    public DeclareRequestModel buildFromParams(String orgId, String declareType, String startDate, String endDate) {
        Date start = DateUtils.stringToDate(startDate);
        Date end = DateUtils.stringToDate(endDate);
        DeclareRequestModel request = new DeclareRequestModel();
        request.setOrgId(orgId == null ? null : Long.valueOf(orgId));
        request.setTemplateType(declareType);
        request.setSkssqq(DateUtils.format(start));
        request.setSkssqz(DateUtils.format(end));
        DynamicObject template = TemplateUtils.getTemplateObjectByConfig(declareType, orgId, start, end);
        if (template != null) {
            request.setTemplateId(template.getLong("id"));
        }
        return request;
    }
}
