// Stand-in for the platform's view of one open page (implemented by the form host's FormView).
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    IFormView getParentView();

    IFormView getView(String pageId);

    IDataModel getModel();

    IPageCache getPageCache();

    <T> T getService(Class<T> type);

    String getEntityId();

    String getPageId();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enabled, String... keys);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showOperationResult(OperationResult result);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                     ConfirmCallBackListener listener, Map<Integer, String> buttonCaptions);

    void addClientCallBack(String name);

    void updateView(String key);

    void updateView();

    void refresh();

    Object invokeOperation(String opKey);

    Object invokeOperation(String opKey, OperateOption option);

    void openUrl(String url);

    void returnDataToParent(Object data);

    void close();

    void setFormTitle(LocaleString title);

    void sendFormAction(IFormView view);
}
