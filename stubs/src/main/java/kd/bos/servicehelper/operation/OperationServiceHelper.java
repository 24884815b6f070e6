// Stand-in for the platform's operation service: runs an entity operation's plug-ins and its effect on the store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.host.Meta;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class OperationServiceHelper {

    private static final Log LOG = LogFactory.getLog(OperationServiceHelper.class);
    private static final String STATUS = "billstatus";
    /** Status operations: type -> {status required before, status after}. */
    private static final Map<String, String[]> MOVES = new HashMap<>();

    static {
        MOVES.put("submit", new String[]{"A", "B"});
        MOVES.put("unsubmit", new String[]{"B", "A"});
        MOVES.put("audit", new String[]{"B", "C"});
        MOVES.put("unaudit", new String[]{"C", "A"});
    }

    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] objects, OperateOption option) {
        return run(operationKey, entity, null, objects, option);
    }

    public static OperationResult executeOperate(String operationKey, String entity, Object[] pks, OperateOption option) {
        return run(operationKey, entity, pks, null, option);
    }

    /** A failed result whose plug-ins set no message carries its error messages, one a line. */
    private static OperationResult run(String opKey, String entity, Object[] pks, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        execute(result, opKey, entity, pks, objects, option);
        if (!result.isSuccess() && result.getMessage() == null && !result.getAllErrorOrValidateInfo().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
                sb.append(sb.length() == 0 ? "" : System.getProperty("line.separator")).append(info.getMessage());
            }
            result.setMessage(sb.toString());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void execute(OperationResult result, String opKey, String entity, Object[] pks, DynamicObject[] objects,
                                OperateOption option) {
        Map<String, Object> meta = Meta.get(entity);
        Map<String, Object> ops = meta == null ? null : (Map<String, Object>) meta.get("operations");
        Map<String, Object> op = ops == null ? null : (Map<String, Object>) ops.get(opKey);
        if (op == null) {
            result.addErrorInfo(new OperateInfo(null, "Operation \"" + opKey + "\" of \"" + entity + "\" does not exist."));
            return;
        }
        String type = (String) op.get("type");
        try {
            List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
            List<String> names = (List<String>) op.get("plugins");
            for (String name : names == null ? new ArrayList<String>() : names) {
                AbstractOperationServicePlugIn p = (AbstractOperationServicePlugIn) Class.forName(name).newInstance();
                p.setOperationContext(option == null ? OperateOption.create() : option, result);
                plugins.add(p);
            }
            DynamicObject[] rows = objects != null ? objects : loadByPks(entity, pks, result);
            PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
            for (AbstractOperationServicePlugIn p : plugins) {
                p.onPreparePropertys(prepare);
            }
            AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
            for (AbstractOperationServicePlugIn p : plugins) {
                // Validators the plug-ins add here are never run in this stub, whereas the
                // platform runs them and removes the rows they reject before the transaction.
                p.onAddValidators(validators);
            }
            String[] move = MOVES.get(type);
            List<DynamicObject> valid = new ArrayList<>();
            for (DynamicObject row : rows) {
                String status = row.getString(STATUS);
                String from = status == null || status.isEmpty() ? "A" : status;
                if (move != null && !move[0].equals(from)) {
                    Object no = row.get("billno");
                    result.addErrorInfo(new OperateInfo(row.getPkValue(), "\"" + (no == null ? row.getPkValue() : no)
                            + "\": status " + from + " does not allow operation \"" + opKey + "\"."));
                } else {
                    valid.add(row);
                }
            }
            if (valid.isEmpty()) {
                return;
            }
            DynamicObject[] data = valid.toArray(new DynamicObject[0]);
            for (AbstractOperationServicePlugIn p : plugins) {
                p.beforeExecuteOperationTransaction(new BeforeOperationArgs(opKey, data));
            }
            try (TXHandle tx = TX.required()) {
                try {
                    for (AbstractOperationServicePlugIn p : plugins) {
                        p.beginOperationTransaction(new BeginOperationTransactionArgs(opKey, data));
                    }
                    effect(type, entity, data, move, objects != null, meta);
                } catch (RuntimeException e) {
                    tx.markRollback();
                    throw e;
                }
            }
            for (DynamicObject row : data) {
                result.getSuccessPkIds().add(row.getPkValue());
            }
            for (AbstractOperationServicePlugIn p : plugins) {
                p.afterExecuteOperationTransaction(new AfterOperationArgs(opKey, data));
            }
        } catch (Exception | LinkageError e) {
            LOG.error("operation " + opKey + " of " + entity + " failed", e);
            result.addErrorInfo(new OperateInfo(null, e.getMessage() == null ? e.toString() : e.getMessage()));
        }
    }

    private static DynamicObject[] loadByPks(String entity, Object[] pks, OperationResult result) {
        if (pks == null || pks.length == 0) {
            return new DynamicObject[0];
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(pks, MetadataServiceHelper.getDataEntityType(entity));
        Set<String> found = new HashSet<>();
        for (DynamicObject row : rows) {
            found.add(String.valueOf(row.getPkValue()));
        }
        for (Object pk : pks) {
            if (!found.contains(String.valueOf(pk))) {
                result.addErrorInfo(new OperateInfo(pk, "Data " + pk + " of \"" + entity + "\" does not exist."));
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static void effect(String type, String entity, DynamicObject[] data, String[] move, boolean given, Map<String, Object> meta) {
        if ("save".equals(type)) {
            Map<String, Object> fields = (Map<String, Object>) meta.get("fields");
            for (DynamicObject row : data) {
                String status = row.getString(STATUS);
                if ((status == null || status.isEmpty()) && fields != null && fields.containsKey(STATUS)) {
                    row.set(STATUS, "A");
                }
            }
            SaveServiceHelper.save(data);
        } else if ("delete".equals(type)) {
            DeleteServiceHelper.delete(entity, new QFilter[]{new QFilter("id", "in", pkList(data))});
        } else if (move != null) {
            for (DynamicObject row : data) {
                row.set(STATUS, move[1]);
            }
            // objects handed in may be partial: the change is written on complete rows loaded from the store
            DynamicObject[] target = given ? BusinessDataServiceHelper.load(pkList(data).toArray(),
                    MetadataServiceHelper.getDataEntityType(entity)) : data;
            if (given) {
                for (DynamicObject row : target) {
                    row.set(STATUS, move[1]);
                }
            }
            SaveServiceHelper.save(target);
        }
    }

    private static List<Object> pkList(DynamicObject[] data) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject row : data) {
            pks.add(row.getPkValue());
        }
        return pks;
    }
}
