// Replacement for the tax base module's declaration-report service: recalculation saves the declaration (tcvat_nsrxx) of the request.
package kd.taxc.bdtaxr.business.serviceImpl.taxdeclare;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareReportService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

public class TaxDeclareReportServiceImpl implements TaxDeclareReportService {

    /**
     * The declaration of the request's org, type and period is created in the temporary state ("A", editing) when
     * there is none; an existing one gets its template and a new modify time. The figures themselves come from the
     * outside calculation engines. Returns the declaration id.
     */
    @Override
    public Object recalDeclare(String requestJson) {
        DeclareRequestModel request = SerializationUtils.fromJsonString(requestJson, DeclareRequestModel.class);
        Date start = DateUtils.stringToDate(request.getSkssqq());
        Date end = DateUtils.stringToDate(request.getSkssqz());
        DynamicObject declare = BusinessDataServiceHelper.loadSingle("tcvat_nsrxx",
                "id,billno,org,type,skssqq,skssqz,billstatus,declarestatus,paystatus,templateid,modifytime,modifier",
                new QFilter[]{new QFilter("org", "=", request.getOrgId()).and("type", "=", request.getTemplateType())
                        .and("skssqq", "=", start).and("skssqz", "=", end)});
        if (declare == null) {
            declare = BusinessDataServiceHelper.newDynamicObject("tcvat_nsrxx");
            declare.set("org", request.getOrgId());
            declare.set("type", request.getTemplateType());
            declare.set("skssqq", start);
            declare.set("skssqz", end);
            declare.set("billstatus", "A");
            declare.set("declarestatus", "editing");
            declare.set("paystatus", "unpaid");
            declare.set("billno", request.getTemplateType() + "-" + request.getOrgId() + "-" + DateUtils.format(start, "yyyyMMdd"));
        }
        if (request.getTemplateId() != null) {
            declare.set("templateid", String.valueOf(request.getTemplateId()));
        }
        declare.set("modifytime", new Date());
        declare.set("modifier", RequestContext.get().getCurrUserId());
        SaveServiceHelper.save(new DynamicObject[]{declare});
        return declare.getPkValue();
    }
}
