/*
 * Reacts to a business event carrying organization ids by creating a base initialization config,
 * with its five kinds of sub bills, for each organization that has none yet. handleEvent parses
 * the event source and passes the ids to doBusiness. doBusiness drops organizations that already
 * have a config and inserts headers and sub bills in one transaction. It then syncs the new
 * configs through the pack audit helper, sets each bill number to its org number and fires one
 * save event per config. queryConfigListByOrgs serves both the existence check and the reload
 * after saving, so both read the same tam_base_init_config rows.
 */
package kd.taxc.tam.formplugin.init.event;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.bos.util.JSONUtils;
import kd.taxc.bdtaxr.common.helper.tctb.packaudit.PackAuditTaskServiceHelper;
import kd.taxc.bdtaxr.formplugin.init.OrgInitConfigItemEnum;

public class OrgInitConfigEventServicePlugin implements IEventServicePlugin {

    private static Log LOGGER = LogFactory.getLog(OrgInitConfigEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        LOGGER.info("TaxcOrgEventServiceDemoPlugin,event id:{},number:{}", evt.getEventId(), evt.getEventNumber());
        try {
            // The source is read as a JSON array of objects; only the first object is used, and
            // its "ids" entry is cast to a list of numeric strings.
            List<LinkedHashMap> paramList = SerializationUtils.fromJsonString(evt.getSource(), List.class);
            if (!CollectionUtils.isEmpty(paramList)) {
                List<String> idStrList = (List<String>) paramList.get(0).get("ids");
                if (!CollectionUtils.isEmpty(idStrList)) {
                    // A non-numeric id throws NumberFormatException before doBusiness runs, so the
                    // catch below logs it and no organization of the event is processed.
                    List<Long> ids = idStrList.stream().map(Long::parseLong).collect(Collectors.toList());
                    doBusiness(ids);
                }
            }
        } catch (Exception ex) {
            // Failures end here, including a rolled-back insert rethrown from insertBaseConfig;
            // the event id is still returned, so handleEvent finishes normally.
            LOGGER.error("OrgInitConfigEventServicePlugin error." + ex.getMessage(), ex);
        }
        return evt.getEventId();
    }

    private void doBusiness(List<Long> ids) {
        // 过滤掉已有配置的组织
        ids.removeAll(queryExistsOrg(ids));
        // If every organization already has a config, nothing is inserted, synced or announced.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        // 新增 配置单据数据
        insertBaseConfig(ids);
        // 同步初始化配置
        PackAuditTaskServiceHelper.syncBaseInitConfig(ids, "save");

        // billno转为组织编码
        DynamicObject[] savedObjs = queryConfigListByOrgs(ids);
        // Reloading after the insert picks up the rows just saved; since ids now holds only new
        // organizations, older configs keep their bill numbers.
        if (savedObjs.length > 0) {
            for (DynamicObject savedObj : savedObjs) {
                savedObj.set("billno", savedObj.getString("org.number"));
            }
            // The sync above runs before this update, so it sees the bills before billno is
            // replaced by the org number.
            SaveServiceHelper.update(savedObjs);
        }
        // 触发事件订阅
        for (DynamicObject savedObj : savedObjs) {
            // One event is sent per new config, with the org number and name serialized as JSON.
            Map<String, Object> params = new HashMap<>();
            params.put("orgNumber", savedObj.getString("org.number"));
            params.put("orgName", savedObj.getString("org.name"));
            try {
                EventServiceHelper.triggerEventSubscribe("tam.base_init.save", JSONUtils.toString(params));
            } catch (IOException e) {
                // A serialization failure is only logged, and the loop goes on to the remaining
                // organizations.
                LOGGER.error(e);
            }
        }
    }

    private List<Long> queryExistsOrg(List<Long> ids) {
        DynamicObject[] objs = queryConfigListByOrgs(ids);
        // Returns the org id of each existing config; an organization with several configs appears
        // more than once, which removeAll handles.
        return Arrays.stream(objs).map(o -> o.getLong("org_id")).collect(Collectors.toList());
    }

    private DynamicObject[] queryConfigListByOrgs(List<Long> ids) {
        QFilter orgFilter = new QFilter("org", "in", ids);
        // Only billno and org are loaded, which covers the org_id check and the billno rewrite.
        return BusinessDataServiceHelper.load("tam_base_init_config", "billno,org", new QFilter[]{orgFilter});
    }

    private void insertBaseConfig(List<Long> orgs) {
        // TX.required joins the current transaction or starts one. Any failure marks the whole
        // batch for rollback, so the header and sub bills are kept together or not at all. The
        // exception is rethrown, so configs that were not saved are neither synced nor announced.
        try (TXHandle h = TX.required()) {
            try {
                doInsertBaseConfig(orgs);
                doInsertSubBaseConfigBill(orgs);
            } catch (Exception e) {
                LOGGER.error(e);
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * Builds one header per organization and saves them all in a single call; the five completion
     * flags start at "0", one per sub bill kind that doInsertSubBaseConfigBill inserts.
     */
    private void doInsertBaseConfig(List<Long> orgs) {
        List<DynamicObject> objs = new ArrayList<>(orgs.size());
        for (Long org : orgs) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("tam_base_init_config");
            obj.set("billstatus", "A");
            obj.set("org", org);
            obj.set("isorgcomplete", "0");
            obj.set("istaxmaincomplete", "0");
            obj.set("isorgmappingcomplete", "0");
            obj.set("isorggroupcomplete", "0");
            obj.set("isorgparamcomplete", "0");
            obj.set("pagestatus", "1");
            objs.add(obj);
        }
        SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }

    /**
     * Each call below saves its own batch, but all run inside the transaction opened by
     * insertBaseConfig, so a failure in any one also rolls back the headers.
     */
    private void doInsertSubBaseConfigBill(List<Long> orgs) {
        insertBaseInitOrg(orgs);
        insertBaseInitTaxMain(orgs);
        insertBaseInitOrgMapping(orgs);
        insertBaseInitOrgGroup(orgs);
        insertBaseInitOrgParam(orgs);
    }

    /**
     * Like the org, tax main and mapping inserts, this writes one row per organization with a
     * fixed basedataname and status "0".
     */
    private void insertBaseInitOrgParam(List<Long> orgs) {
        List<DynamicObject> objs = new ArrayList<>(orgs.size());
        for (Long org : orgs) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(OrgInitConfigItemEnum.ORG_PARAM.getMeta());
            obj.set("org", org);
            obj.set("basedataname", "param");
            obj.set("status", "0");
            objs.add(obj);
        }
        SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }

    /**
     * Writes three rows per organization, one per basedataname, so 2 organizations give 6 rows;
     * the initial capacity of orgs.size() is only a hint and the list grows as needed.
     */
    private void insertBaseInitOrgGroup(List<Long> orgs) {
        List<DynamicObject> objs = new ArrayList<>(orgs.size());
        for (Long org : orgs) {
            DynamicObject tcvatGroup = BusinessDataServiceHelper.newDynamicObject(OrgInitConfigItemEnum.ORG_GROUP.getMeta());
            DynamicObject tccitGroup = BusinessDataServiceHelper.newDynamicObject(OrgInitConfigItemEnum.ORG_GROUP.getMeta());
            DynamicObject tcretGroup = BusinessDataServiceHelper.newDynamicObject(OrgInitConfigItemEnum.ORG_GROUP.getMeta());
            tcvatGroup.set("org", org);
            tcvatGroup.set("basedataname", "zzs");
            tcvatGroup.set("status", "0");
            tccitGroup.set("org", org);
            tccitGroup.set("basedataname", "qysds");
            tccitGroup.set("status", "0");
            tcretGroup.set("org", org);
            tcretGroup.set("basedataname", "sljsjj");
            tcretGroup.set("status", "0");
            objs.add(tcvatGroup);
            objs.add(tccitGroup);
            objs.add(tcretGroup);
        }
        SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }

    private void insertBaseInitOrgMapping(List<Long> orgs) {
        List<DynamicObject> objs = new ArrayList<>(orgs.size());
        for (Long org : orgs) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(OrgInitConfigItemEnum.ORG_MAPPING.getMeta());
            obj.set("org", org);
            obj.set("basedataname", "mapping");
            obj.set("status", "0");
            objs.add(obj);
        }
        SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }

    private void insertBaseInitTaxMain(List<Long> orgs) {
        List<DynamicObject> objs = new ArrayList<>(orgs.size());
        for (Long org : orgs) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(OrgInitConfigItemEnum.TAX_MAIN.getMeta());
            obj.set("org", org);
            obj.set("basedataname", "taxmain");
            obj.set("status", "0");
            objs.add(obj);
        }
        SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }

    private void insertBaseInitOrg(List<Long> orgs) {
        List<DynamicObject> objs = new ArrayList<>(orgs.size());
        for (Long org : orgs) {
            DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(OrgInitConfigItemEnum.ORG.getMeta());
            obj.set("org", org);
            obj.set("basedataname", "org");
            obj.set("status", "0");
            objs.add(obj);
        }
        SaveServiceHelper.save(objs.toArray(new DynamicObject[0]));
    }
}
