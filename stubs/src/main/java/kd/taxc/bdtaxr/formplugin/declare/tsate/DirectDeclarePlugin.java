// Replacement for the tax base module's direct-declare form plug-in: sends the selected declarations to the tax authority.
package kd.taxc.bdtaxr.formplugin.declare.tsate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DirectDeclarePlugin extends AbstractFormPlugin {

    protected static final String FIELDS = "id,billno,org,type,skssqq,skssqz,billstatus,declarestatus,paystatus";

    /** Key of the BillList whose selected declarations (tcvat_nsrxx ids) are sent. */
    protected String getListControlKey() {
        return "billlistap";
    }

    protected String getOperationKey() {
        return "btn_directdeclare";
    }

    protected String getAction() {
        return "declare";
    }

    /** A declaration that is not declared yet can be declared. */
    protected boolean canSend(DynamicObject declare) {
        return !"declared".equals(declare.getString("declarestatus"));
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        if (!getOperationKey().equals(e.getOperateKey())) {
            return;
        }
        BillList list = getControl(getListControlKey());
        Object[] pks = list == null ? new Object[0] : list.getSelectedRows().getPrimaryKeyValues();
        if (pks.length == 0) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "DirectDeclarePlugin_0", "taxc-bdtaxr"));
            return;
        }
        DynamicObject[] declares = BusinessDataServiceHelper.load("tcvat_nsrxx", FIELDS,
                new QFilter[]{new QFilter("id", "in", new ArrayList<>(Arrays.asList(pks)))});
        List<DynamicObject> send = new ArrayList<>();
        for (DynamicObject declare : declares) {
            if (canSend(declare)) {
                send.add(declare);
            }
        }
        int sent = TaxAuthorityFilingService.send(getAction(), send);
        String text = String.format(ResManager.loadKDString("已发送%1$s条到税局，%2$s条不满足条件未发送。", "DirectDeclarePlugin_1", "taxc-bdtaxr"),
                sent, pks.length - sent);
        if (sent > 0) {
            getView().showSuccessNotification(text);
        } else {
            getView().showTipNotification(text);
        }
    }
}
