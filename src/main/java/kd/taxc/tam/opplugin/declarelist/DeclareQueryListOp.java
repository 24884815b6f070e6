/*
 * Runs the list operation's key against each declaration type's own bill after the list
 * transaction has finished, then merges the outcomes into one result. The selected records are
 * reloaded as tcvat_nsrxx objects to read their type. Nine fixed type codes are processed in turn,
 * and each one filters the records, runs the operation on the matching bill and adds error or
 * result text to a shared StringBuilder. Any collected text marks the whole operation as failed.
 */
package kd.taxc.tam.opplugin.declarelist;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.tam.common.enums.TemplateTypeMetadataEnum;

/**
 * @description 按申报类型分发执行列表操作
 */
public class DeclareQueryListOp extends AbstractOperationServicePlugIn {
	/**
	 * Separator placed between collected messages, taken from the platform's line separator.
	 */
	private static final String SEPARATOR = System.getProperty("line.separator");

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs args) {
		String operateKey = args.getOperationKey();
		StringBuilder message = new StringBuilder();
		DynamicObject[] dataEntities = args.getDataEntities();
		// 获取单据信息
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("tcvat_nsrxx");
		// Records are reloaded by primary key so that the type field is present whatever fields
		// the list operation itself loaded.
		DynamicObject[] loadResult = BusinessDataServiceHelper
				.load(Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).toArray(), mainEntityType);
		// 处理企业所得税季报
		handlerResultData(loadResult, operateKey, "qysdsjb", message);
		// 处理企业所得税年报
		handlerResultData(loadResult, operateKey, "qysdsnb", message);
		// 处理财产和行为税
		handlerResultData(loadResult, operateKey, "ccxws", message);
		// 处理增值税
		handlerResultData(loadResult, operateKey, "zzs", message);
		// 处理增值税预缴税款
		handlerResultData(loadResult, operateKey, "zzsyjskb", message);
		// 处理其他税费
		handlerResultData(loadResult, operateKey, "qtsf", message);
		// 处理文化事业建设费
		handlerResultData(loadResult, operateKey, "whsyjsf", message);
		// 处理财务报表
		handlerResultData(loadResult, operateKey, "FR", message);
		// 处理水资源税
		handlerResultData(loadResult, operateKey, "szys", message);
		// 处理消息
		if (StringUtil.isNotBlank(message.toString())) {
			// Failure keeps the merged text but sets show-message to false, and it records the
			// failure in the option variable custom_opplugin_fail.
			operationResult.setMessage(message.toString());
			operationResult.setSuccess(false);
			operationResult.setShowMessage(false);
			this.getOption().setVariableValue("custom_opplugin_fail", "1");
		} else {
			// Success is reported only when every processed type produced a blank message.
			operationResult.setSuccess(true);
		}
	}

	/**
	 * Runs the operation for a single type code and appends its messages to the shared builder,
	 * which the caller reads after all types are done.
	 */
	private void handlerResultData(DynamicObject[] loadResult, String operateKey, String type, StringBuilder message) {
		// 查询类型
		List<DynamicObject> dataList = Arrays.stream(loadResult).filter(d -> filterByType(type, d))
				.collect(Collectors.toList());
		// If no record has this type, nothing is executed and no message is added.
		if (dataList.size() <= 0) {
			return;
		}
		// Pay and cancelpay are not run for financial reports. A fixed message is added, and
		// because any message fails the operation, selecting such a report makes the whole
		// operation fail.
		if ("FR".equals(type) && (operateKey.equals("pay") || operateKey.equals("cancelpay"))) {
			String msg = ResManager.loadKDString("财务报表不涉及缴款", "DeclareQueryListOp_0", "taxc-tam");
			appendMsg(msg, message);
		} else {
			List<Long> ids = dataList.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
			// 执行操作
			OperationResult result = OperationServiceHelper.executeOperate(operateKey,
					TemplateTypeMetadataEnum.getMetadataByType(type), ids.toArray(new Long[0]), OperateOption.create());
			// 消息处理
			String msg = result.getMessage();
			// When error or validation entries exist, each entry's text is added and the summary
			// message is dropped. Otherwise the summary message is added.
			List<IOperateInfo> allErrorOrValidateInfo = result.getAllErrorOrValidateInfo();
			if (allErrorOrValidateInfo.size() > 0) {
				allErrorOrValidateInfo.forEach(errorInfo -> {
					appendMsg(errorInfo.getMessage(), message);
				});
			} else {
				appendMsg(msg, message);
			}
		}
	}

	/**
	 * Decides whether a record's type belongs to the given type code.
	 */
	private boolean filterByType(String type, DynamicObject d) {
		String nsrType = d.getString("type");
		// A zzsyjskb record matches only the zzsyjskb code. Without this check the substring test
		// below would also send it to zzs, because zzsyjskb contains zzs.
		if ("zzsyjskb".equals(nsrType)) {
			return nsrType.equals(type);
		} else if (type.startsWith("qysds")) {
			// Corporate income tax codes (qysdsjb, qysdsnb) match through the enum's list of nsr
			// types. An unknown code matches nothing.
			TemplateTypeMetadataEnum enumByType = TemplateTypeMetadataEnum.getEnumByType(type);
			if (enumByType != null) {
				return enumByType.getNsrTypes().contains(nsrType);
			}
			return false;
		} else {
			// Other codes match by substring, so a record typed szys_a falls under szys.
			return nsrType.contains(type);
		}
	}

	/**
	 * 追加消息并且换行
	 *
	 * @param msg
	 * @param message
	 */
	private void appendMsg(String msg, StringBuilder message) {
		// Blank messages are skipped, and the separator goes only between entries, so one message
		// gives no leading line break.
		if (StringUtil.isNotBlank(msg)) {
			if (StringUtil.isNotBlank(message)) {
				message.append(SEPARATOR).append(msg);
			} else {
				message.append(msg);
			}
		}
	}
}
