// Replacement for the tax base module's declaration constants.
package kd.taxc.bdtaxr.common.constant;

public class DeclareConstant {
    /** Select list of the declaration main entity tcvat_nsrxx (every name is a field of it). */
    public static final String ENTITY_MAIN_ALL_FIELD_STRING = "id,billno,org,type,templateid,skssqq,skssqz,billstatus,"
            + "declarestatus,paystatus,paytype,paydate,payer,bqybtse,zerodeclare,taxauthority,modifier,modifytime";
}
