/*
 * Routes an accrual list operation to the bills that actually carry it out. Each selected record
 * is matched to a target bill through its tax type id and account set type. Records are grouped by
 * that bill, and the same operation key is run once per group with the group's ids. Records that
 * match no bill are left out without notice, and the first failing group stops the whole operation
 * with that group's message.
 */
package kd.taxc.tam.opplugin.accrual;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.enums.AccrualListEnum;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

/**
 * @desc: 计提列表操作，按税种和核算类型分组后转发到对应单据执行
 */
public class AccrualQueryListOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {

        // These fields are loaded with the list records so that the grouping below can read
        // taxtype.id and accountsettype.
        e.getFieldKeys().addAll(Arrays.asList(
                "org",
                "taxsystem",
                "taxtype",
                "taxareagroup",
                "accountsettype",
                "skssqq",
                "skssqz"));
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Groups the records by target bill number. For example, two records that map to one bill
        // and a third that maps to nothing give one group with two records plus an empty-key group
        // with one.
        Map<String, List<DynamicObject>> groupedEntities = Arrays.stream(dataEntities)
                .collect(Collectors.groupingBy(d -> {
                    AccrualListEnum accrualListEnum = AccrualListEnum.valueOfBaseTaxIdAndAccountsettype(d.getLong("taxtype.id"), d.getString("accountsettype"));
                    if (accrualListEnum != null) {
                        return accrualListEnum.getEntryentity();
                    }
                    // Collectors.groupingBy rejects null keys, so records with no match share the
                    // empty-string key instead of causing an exception.
                    return "";
                }));

        // 对每个分组执行操作
        for (Map.Entry<String, List<DynamicObject>> entry : groupedEntities.entrySet()) {
            String entityNumber = entry.getKey();
            // 跳过未匹配到单据的分组
            if (EmptyCheckUtils.isNotEmpty(entityNumber)) {
                // Groups are visited in whatever order the grouping map gives, which groupingBy
                // does not define.
                Object[] ids = entry.getValue().stream().map(d -> d.getLong("id")).toArray();
                // 执行操作. A failure on the target bill fails this operation with its message.
                OperationResult result = OperationServiceHelper.executeOperate(e.getOperationKey(), entityNumber, ids, OperateOption.create());
                if (!result.isSuccess()) {
                    throw new KDBizException(result.getMessage());
                }
            }
        }
    }

}
