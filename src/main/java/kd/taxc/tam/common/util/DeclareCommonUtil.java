/*
 * Marks tax declarations as paid and turns operation failure messages into the right dialog or
 * notification. The pay method loads the selected declarations, stamps the payment fields and
 * saves them, then calls the remote manualPay service, refreshes the list and finally hands the
 * saved records to calcElement. calcElement sends one PAY message per declaration. The payment
 * date in that message comes from the page cache on a cancel-pay action and from the pay-record
 * table otherwise. dealFail is independent of that flow: it splits a failure message into marker
 * lines, which become a confirm dialog, and ordinary lines, which become a notification or a modal
 * result.
 */
package kd.taxc.tam.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.mq.DeclareMQType;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

import org.apache.commons.collections.CollectionUtils;

public class DeclareCommonUtil {


    /**
     * Used both to split an incoming message into lines and to join the ordinary lines back
     * together.
     */
    private static final String SEPARATOR = System.getProperty("line.separator");
    /**
     * Callback id of the confirm dialog, so the plugin's confirm handler can tell which dialog
     * answered.
     */
    private static final String APPLY = "apply";
    private static final String PAY = "pay";
    /**
     * calcElement compares the action against this to decide where the payment date is read from.
     */
    private static final String CANCELPAY = "cancelpay";

    /**错误信息处理*/
    public static void dealFail(OperationResult opResult, IFormView view, IFormPlugin plugin) {
        String msg = opResult.getMessage();
        if (msg == null) {
            return;
        }
        // Example: "A\nB\nfzybhz:X" gives showMsg "A\nB" and zzsMsg "fzybhz:X", which becomes the
        // confirm text "X", and the two remaining lines are shown in a modal result.
        String[] messages = msg.split(SEPARATOR);
        String showMsg = Arrays.stream(messages).filter(e -> !e.contains("fzybhz:")).collect(Collectors.joining(SEPARATOR));
        // Marker lines are joined with no separator, so several of them merge into one confirm
        // text.
        String zzsMsg = Arrays.stream(messages).filter(e -> e.contains("fzybhz:")).collect(Collectors.joining());
        messages = showMsg.split(SEPARATOR);
        if (StringUtil.isNotBlank(zzsMsg)) {
            // Drops the first seven characters, which are the seven-character marker "fzybhz:"
            // when the first marker line begins with it.
            zzsMsg = zzsMsg.substring(7);
            view.showConfirm(zzsMsg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(DeclareCommonUtil.APPLY, plugin));
        }
        // If every line carried the marker, showMsg is empty and splits to one blank element, so
        // neither branch below shows anything beyond the confirm.
        if (messages.length == 1 && StringUtil.isNotBlank(showMsg)) {
            // Only this one localized text is shown as a plain error; any other single line shows
            // the full original result.
            if (showMsg.equals(ResManager.loadKDString("财务报表不涉及缴款","DeclareCommonUtil_0", "taxc-tam", new Object[0]))) {
                view.showErrorNotification(showMsg);
            } else {
                view.showOperationResult(opResult);
            }
            return;
        }

        if (messages.length > 1) {
            // Several lines are shown modally in a new failed result that holds only the
            // non-marker lines.
            view.getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);
            OperationResult operationResult = new OperationResult();
            operationResult.setSuccess(false);
            operationResult.setMessage(showMsg);
            view.showOperationResult(operationResult);
        }
    }



    public static void pay(BillList billlist, Object[] pkIds, Date payDate, IPageCache pageCache, IFormView view) {
        // Loads declarations by the given ids with all main fields plus the entry field
        // deferpayapply1; no matches means no save and no notification.
        final DynamicObject[] declares = BusinessDataServiceHelper.load("tcvat_nsrxx", DeclareConstant.ENTITY_MAIN_ALL_FIELD_STRING + ",entryentity." + "deferpayapply1", new QFilter[]{new QFilter("id", "in", pkIds)});
        if (declares != null && declares.length > 0) {
            List<DynamicObject> modifyDynamicObjects = new ArrayList<>(declares.length);
            for (final DynamicObject declare : declares) {
                declare.set("paystatus", "paid");
                declare.set("modifytime", new Date());
                declare.set("modifier", RequestContext.get().getUserId());
                // Pay type "0" goes with the paid status; the current user is recorded as both
                // modifier and payer.
                declare.set("paytype", "0");
                declare.set("paydate", payDate);
                declare.set("payer", RequestContext.get().getUserId());
                modifyDynamicObjects.add(declare);
            }
            if (!CollectionUtils.isEmpty(modifyDynamicObjects)) {
                SaveServiceHelper.save(modifyDynamicObjects.toArray(new DynamicObject[0]));
                //手工交款同缴款
                List<Long> sbbIds = modifyDynamicObjects.stream().map(d -> d.getLong("id")).collect(Collectors.toList());
                // Runs after the save so that the remote manualPay call sees the declarations
                // already marked paid.
                DispatchServiceHelper.invokeBizService("taxc", "bdtaxr",
                        "DeferPayApplyService", "manualPay", new Object[]{sbbIds});
                view.showSuccessNotification(ResManager.loadKDString("操作成功","DeclareCommonUtil_1", "taxc-tam", new Object[0]));
                billlist.refresh();
                // Runs last, after the save and manualPay, so each message carries the committed
                // record; the page cache is read only on the cancel-pay path.
                calcElement(modifyDynamicObjects, PAY,pageCache);
            }
        }

    }

    /**
     * Returns the paydate of one pay record whose sbbid equals the declaration id, or null when no
     * such record exists.
     */
    private static  Date getPayDate(DynamicObject modifyob){
        DynamicObject obj = QueryServiceHelper.queryOne("bdtaxr_pay_record", "paydate",
                new QFilter[] { new QFilter("sbbid", "=", modifyob.getString("id")) });
        return null == obj ? null : obj.getDate("paydate");
    }


    private static void calcElement(List<DynamicObject> modifyDynamicObjects, String act,IPageCache pageCache) {
        for (DynamicObject modifyob : modifyDynamicObjects) {
            //撤销缴款时，缴款日期取自页面缓存
            if(CANCELPAY.equals(act)){
                // The cache key is the declaration id as a string, and its value is parsed as a
                // date before the message is sent.
                Date paydate =DateUtils.stringToDate(pageCache.get(modifyob.getString("id")));
                DeclareMQSender.sendMQ(modifyob, paydate, DeclareMQType.PAY.name(), act);
            }else {
                DeclareMQSender.sendMQ(modifyob, getPayDate(modifyob), DeclareMQType.PAY.name(), act);
            }
        }
    }
}
