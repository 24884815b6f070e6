/*
 * Handles clicks on a dispatched task's progress entry. If the queried task has ended, the handler
 * clears its polling and opens the task monitor detail list for that task id in a new main tab. If
 * the task is still running and the launching page is still open, it opens the modal progress
 * form, and only when none is already shown. It records that form's page id, which is how later
 * clicks detect it.
 */
package kd.taxc.tam.business.job;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.taxc.bdtaxr.common.utils.string.StringUtil;

/**
 * 查看进度点击事件
 */
public class MyTaskClick extends AbstractTaskClick {

	@Override
	public void click(ClickEventArgs e) {
		TaskInfo taskInfo = queryTask();
		IFormView parentView = getParentView();
		if(taskInfo.isTaskEnd()) {//任务已经结束，打开任务详情列表
			String taskId = taskInfo.getId();
			// A blank id still clears the task, so polling stops even though no detail list can be
			// opened.
			if(StringUtil.isBlank(taskId)) {
				getMainView().showMessage(ResManager.loadKDString("无法获取到任务编号，打开详情失败！", "MyTaskClick_0", "taxc-tam"));
				e.setClearTask(true);
				return;
			}
			e.setClearTask(true);//任务已经结束，清理任务轮询。
			ListShowParameter listShowParameter = new ListShowParameter();
			listShowParameter.setBillFormId("tctb_task_monitor_detail");
			listShowParameter.setFormId("bos_list");
			Map<String, Object> customParams = new HashMap<>(8);
			customParams.put("isHyperLinkClick", "Y");
			// The detail list is tied to the ended task through "parentid"; the other custom
			// params are fixed values sent unchanged.
			customParams.put("parentid", taskId);
			customParams.put("taskdefine", "36XFN9HT+/O=");
			listShowParameter.setCustomParams(customParams);
			listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			listShowParameter.setAppId("tam");
			getMainView().showForm(listShowParameter);
			return;
		}
		if(parentView == null) {//页面已经关闭
			getMainView().showMessage(ResManager.loadKDString("启动任务的页面已经关闭，不能再打开进度界面", "MyTaskClick_1", "taxc-tam"));
			return;
		}
		showProgressForm(parentView);
	}
	
	/**
	 * Skips opening if a progress form already exists, so repeated clicks do not stack modal
	 * dialogs.
	 */
	private void showProgressForm(IFormView view) {
		if(isExistProgressForm()) {//已经存在进度界面，不做任何操作
			return;
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("sch_taskprogress");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		if(!StringUtils.isBlank(getJobFormInfo().getCaption())) {//设置标题
			showParameter.setCaption(getJobFormInfo().getCaption());
		}
		// The progress form gets the service app id, the job form info serialized to JSON and the
		// task id, which is all it receives about the job.
		showParameter.getCustomParams().put("ServiceAppId", getJobFormInfo().getJobInfo().getAppId());
		String jobInfoStr = SerializationUtils.toJsonString(getJobFormInfo());
		showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
		showParameter.getCustomParams().put("sch_taskid", getTaskId());
		showParameter.setCloseCallBack(getJobFormInfo().getCloseCallBack());
		// The form is shown on the launching view and then pushed through the main view, since the
		// click is handled by the main view.
		view.showForm(showParameter);
		getMainView().sendFormAction(view);
		setProgressPageId(showParameter.getPageId());//缓存进度界面的pageId
	}

}
