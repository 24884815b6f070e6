/*
 * Copies the amounts of one declaration, identified by its id and template type, into
 * tam_declare_entry rows keyed by sbbid. dataSynchronize picks a reader for the template that
 * queries that template's own tables. Each reader turns every source row, or every merged group of
 * rows, into an unsaved entry through synchronizeDataToTamEntry or synchronizeCwbbToTamEntry.
 * Every reader that produces entries ends in saveDate, which holds a per-id distributed lock while
 * it deletes the declaration's old entries and saves the new list in one new transaction. The
 * ccxws and szys paths first rebuild the entryentity rows of their query report bills from the
 * same source tables.
 */
package kd.taxc.tam.business.synchronize.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.mq.datasynchronize.SynchronizeParam;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.EngineResponse;
import kd.taxc.tam.business.synchronize.DataSynchronizeService;
import kd.taxc.tam.common.enums.TaxTypeZeroDeclareEnum;

/**
 * 数据同步实现类
 */

public class DataSynchronizeServiceImpl implements DataSynchronizeService {
	/**
	 * Maps each localized tax name, as ResManager returns it when the class is initialised, to the
	 * short code that tcret_query_report entries store in taxtype. syncTcretQueryReportEntity uses
	 * it to translate tcret_ccxws_zb_hb names into those codes.
	 */
	private static final Map<String,String> taxTypeMap = new HashMap<String,String>(){{
		put(ResManager.loadKDString("城镇土地使用税", "DataSynchronizeServiceImpl_0", "taxc-tam", new Object[0]),"cztdsys");
		put(ResManager.loadKDString("印花税", "DataSynchronizeServiceImpl_1", "taxc-tam", new Object[0]),"yhs");
		put(ResManager.loadKDString("房产税", "DataSynchronizeServiceImpl_2", "taxc-tam", new Object[0]),"fcs");
		put(ResManager.loadKDString("环境保护税", "DataSynchronizeServiceImpl_3", "taxc-tam", new Object[0]),"hbs");
		put(ResManager.loadKDString("车船税", "DataSynchronizeServiceImpl_4", "taxc-tam", new Object[0]),"ccs");
		put(ResManager.loadKDString("契税", "DataSynchronizeServiceImpl_5", "taxc-tam", new Object[0]),"qs");
		put(ResManager.loadKDString("耕地占用税", "DataSynchronizeServiceImpl_6", "taxc-tam", new Object[0]),"gdzys");
		put(ResManager.loadKDString("资源税", "DataSynchronizeServiceImpl_7", "taxc-tam", new Object[0]),"zys");
		put(ResManager.loadKDString("土地增值税", "DataSynchronizeServiceImpl_8", "taxc-tam", new Object[0]),"tdzzs");
		put(ResManager.loadKDString("烟叶税", "DataSynchronizeServiceImpl_9", "taxc-tam", new Object[0]),"yys");
	}};
	/**
	 * Template types are tested in this order: prefix zzs, exact ccxws, prefix qtsf, prefix qysds,
	 * exact whsyjsf, prefix szys, then membership in CWBB_TEMPLATETYPE. A null id or a blank type
	 * returns a fail response. Any other type returns success without touching stored entries. For
	 * example, a type starting with "zzs" reaches synchronizeTcvat, and "FR0003" reaches
	 * synchronizeCwbb.
	 */
	@Override
    public EngineResponse dataSynchronize(SynchronizeParam synchronizeParam) {
		Long id = synchronizeParam.getId();
		String templateType = synchronizeParam.getTemplateType();
		Long orgId = synchronizeParam.getOrgId();
        if (id != null && !StringUtil.isBlank(templateType)) {
        	if(templateType.startsWith("zzs")){
        		return synchronizeTcvat(id,orgId);
        	}else if(templateType.equals("ccxws")){
        		return synchronizeTcret(id,orgId);
        	}else if(templateType.startsWith("qtsf")){
        		return synchronizeTotf(id,orgId);
        	}else if(templateType.startsWith("qysds")){
        		return synchronizeTccit(id,orgId);
        	}else if(templateType.equals("whsyjsf")){
        		return synchronizeWhsyjsf(id,orgId);
        	}else if(templateType.startsWith("szys")){
        		return synchronizeSzys(id,templateType,orgId);
        	}else if(CWBB_TEMPLATETYPE.contains(templateType)) {
        		return synchronizeCwbb(id,orgId);
			}else {
        		return EngineResponse.success("success", null);
        	}
        }
        return EngineResponse.fail("parameters cannot be null!", null);
    }

	/**
	 * Financial report template types. An exact match sends the declaration to synchronizeCwbb,
	 * which writes a single entry without a tax type or amount.
	 */
	private static final List<String> CWBB_TEMPLATETYPE= Lists.newArrayList("FR0001","FR0002","FR0003","FR0004","FR0011");

	/**
	 * Always saves exactly one entry with sequence 0, so any earlier entries for this id are
	 * replaced by it.
	 */
	private EngineResponse synchronizeCwbb(Long id,Long orgId){
		List<DynamicObject> tamEntryList = new ArrayList<>();
		DynamicObject object = synchronizeCwbbToTamEntry(id,0,orgId);
		tamEntryList.add(object);
		return saveDate(id,tamEntryList);
	}


	/**
	 * The query report is rebuilt before the entry is written. When tcwat_declare_a_tax has no
	 * "sum" row, the method returns success and leaves existing tam_declare_entry rows as they
	 * are. Otherwise the entry's label comes from TemplateTypeConstant for this template type and
	 * its amount from bqybtse.
	 */
	private EngineResponse synchronizeSzys(Long id, String templateType,Long orgId) {
		syncSzysQueryReportEntity(id);
		String tcwatEntry = "tcwat_declare_a_tax";
        DynamicObject entry = QueryServiceHelper.queryOne(tcwatEntry, " bqynse,bqjmse,bqyjse,bqybtse",
                new QFilter[]{new QFilter("sbbid", "=", String.valueOf(id)), new QFilter("ewblxh", "=", "sum")});
        if(entry == null){
            return EngineResponse.success("success", null);
        }
        String name = (String) TemplateTypeConstant.getMap().get(templateType);
        List<DynamicObject> tamEntryList = new ArrayList<>();
        DynamicObject object =synchronizeDataToTamEntry(id, name, entry.getBigDecimal("bqybtse"), 0,orgId);
        tamEntryList.add(object);
        return saveDate(id, tamEntryList);
	}

	/**
	 * Reads the same tctb_declare_entry rows as synchronizeTcvat and makes one entry per row. The
	 * sequence is parsed from ewblxh: empty gives 0, and a non-numeric value makes parseInt throw.
	 * Every row gets the same label, because getWhsyjsfTaxtype returns one value for any key.
	 */
	private EngineResponse synchronizeWhsyjsf(Long id,Long orgId) {
		String tctbEntry = "tctb_declare_entry";
        DynamicObjectCollection entryList = QueryServiceHelper.query(tctbEntry, "ewblxh,ewblname,bqdybtse",
                new QFilter[]{new QFilter("sbbid", "=", id)});
        List<DynamicObject> tamEntryList = new ArrayList<>();
        for(DynamicObject entry :entryList){
        	int seq = StringUtil.isEmpty(entry.getString("ewblxh")) ? 0 :Integer.parseInt(entry.getString("ewblxh"));
        	DynamicObject object = synchronizeDataToTamEntry(id, getWhsyjsfTaxtype(entry.getString("ewblxh")), entry.getBigDecimal("bqdybtse"), seq,orgId);
        	tamEntryList.add(object);
        }
        return saveDate(id, tamEntryList);
	}

	/**
	 * The tcvat_nsrxx record is looked up by its own id, not by sbbid. When it is missing, the
	 * method returns success without replacing stored entries. Otherwise it saves one entry
	 * labelled with the localized corporate income tax name.
	 */
	private EngineResponse synchronizeTccit(Long id,Long orgId) {
		String taxtype = ResManager.loadKDString("企业所得税", "DataSynchronizeServiceImpl_16", "taxc-tam", new Object[0]);
        String tccitEntry = "tcvat_nsrxx";
        DynamicObject tccitObject = QueryServiceHelper.queryOne(tccitEntry, "bqybtse",
                new QFilter[]{new QFilter("id", "=", id)});
        if(tccitObject == null){
            return EngineResponse.success("success", null);
        }
        List<DynamicObject> tamEntryList = new ArrayList<>();
        DynamicObject object = synchronizeDataToTamEntry(id, taxtype, tccitObject.getBigDecimal("bqybtse"), 0,orgId);
        tamEntryList.add(object);
        return saveDate(id, tamEntryList);
	}

	/**
	 * Makes one entry per tax item row, labelled with zspm and carrying ybse. Sequence numbers run
	 * 0, 1, 2 in the order the query returns rows.
	 */
	private EngineResponse synchronizeTotf(Long id,Long orgId) {
		String totfEntry = "totf_sjfzsf_dtb";
		DynamicObjectCollection entryList = QueryServiceHelper.query(totfEntry, "zspm,ybse", new QFilter[]{
				new QFilter("sbbid", "=", id)
		});
		List<DynamicObject> tamEntryList = new ArrayList<>();
		int seq = 0;
		for(DynamicObject entry : entryList){
			DynamicObject object = synchronizeDataToTamEntry(id,entry.getString("zspm"),entry.getBigDecimal("ybse"),seq,orgId);
			tamEntryList.add(object);
			seq++;
		}
		return saveDate(id,tamEntryList);
	}

	/**
	 * Rebuilds the query report first, then merges tcret_ccxws_zb_hb rows that share a taxtype
	 * name by adding their ybse. For example, rows (房产税, 100), (印花税, 20) and (房产税, 30) give two
	 * entries: 房产税 130 and 印花税 20.
	 */
	private EngineResponse synchronizeTcret(Long id,Long orgId) {
		syncTcretQueryReportEntity(id);
		String tcretEntry = "tcret_ccxws_zb_hb";
		DynamicObjectCollection entryList = QueryServiceHelper.query(tcretEntry, "taxtype,ybse", new QFilter[]{
				new QFilter("sbbid", "=", String.valueOf(id))
		});
		Map<String,DynamicObject> mergeObject = Maps.newHashMap();
		for(DynamicObject object : entryList){
			String key = object.getString("taxtype");
			DynamicObject haveObject = mergeObject.get(key);
			// The running sum is written into the first query row seen for this taxtype, so later
			// rows with that taxtype only contribute their ybse.
			if(haveObject!=null){
				haveObject.set("ybse", haveObject.getBigDecimal("ybse").add(object.getBigDecimal("ybse")));
				continue;
			}
			mergeObject.put(key, object);
		}
		// Sequence numbers follow the HashMap's iteration order over the merged rows, not the
		// order of the source rows.
		int seq =0;
		List<DynamicObject> tamEntryList = new ArrayList<>(mergeObject.size());
		for(DynamicObject entry : mergeObject.values()){
			DynamicObject object = synchronizeDataToTamEntry(id,entry.getString("taxtype"),entry.getBigDecimal("ybse"),seq,orgId);
			tamEntryList.add(object);
			seq++;
		}
		return saveDate(id,tamEntryList);
	}

	/**
	 * When the report bill exists, its entryentity is replaced with one row per distinct taxtype,
	 * startdate and enddate among the source rows. Each row holds the summed ynse, jmse, yjse and
	 * ybse and the tax code from taxTypeMap. Nothing happens when no report bill has this id.
	 */
	private void syncTcretQueryReportEntity(Long id) {
		boolean exists = QueryServiceHelper.exists("tcret_query_report", id);
		if(exists){
			DynamicObject nsrxxObj = BusinessDataServiceHelper.loadSingle(id, "tcret_query_report");
			DynamicObjectCollection entryentity = nsrxxObj.getDynamicObjectCollection("entryentity");
			// Collects the old row ids, keyed by stored tax code plus the formatted start and end
			// dates. On a duplicate key the first id is kept. The ids must be captured before
			// clear() below empties the collection.
			Map<String, Object> idMap = entryentity.stream().collect(Collectors.toMap(row->row.getString("taxtype")+DateUtils.format(row.getDate("startdate"))+DateUtils.format(row.getDate("enddate")), row-> row.get("id"),(exists1, replacement) -> exists1));
			entryentity.clear();
			DynamicObject[] tcretmain = BusinessDataServiceHelper.load("tcret_ccxws_zb_hb", "id,taxtype,startdate,enddate,ynse,jmse,yjse,ybse", new QFilter[]{
					new QFilter("sbbid", "=", String.valueOf(id))
			},"taxtype");
			// Groups by the source tax name plus the same formatted dates, so two periods of the
			// same tax stay separate rows.
			Map<String, List<DynamicObject>> tcretmainGroupByMap = Arrays.stream(tcretmain).collect(Collectors.groupingBy(row -> row.getString("taxtype")+DateUtils.format(row.getDate("startdate"))+DateUtils.format(row.getDate("enddate"))));
			for(List<DynamicObject> groupByList : tcretmainGroupByMap.values()) {
				BigDecimal ynse = groupByList.stream().map(row-> row.getBigDecimal("ynse")).reduce(BigDecimal.ZERO, BigDecimal::add);
				BigDecimal jmse = groupByList.stream().map(row-> row.getBigDecimal("jmse")).reduce(BigDecimal.ZERO, BigDecimal::add);
				BigDecimal yjse = groupByList.stream().map(row-> row.getBigDecimal("yjse")).reduce(BigDecimal.ZERO, BigDecimal::add);
				BigDecimal ybse = groupByList.stream().map(row-> row.getBigDecimal("ybse")).reduce(BigDecimal.ZERO, BigDecimal::add);
				// The lookup key translates the group's tax name to its code first, so it matches
				// idMap keys such as fcs followed by the two formatted dates. A match carries the
				// old row id over to the rebuilt row.
				Object entryid = idMap.get(taxTypeMap.get(groupByList.get(0).getString("taxtype"))+DateUtils.format(groupByList.get(0).getDate("startdate"))+DateUtils.format(groupByList.get(0).getDate("enddate")));
				DynamicObject entryObject = entryentity.addNew();
				if(entryid!=null){
					entryObject.set("id",entryid);
				}
				entryObject.set("taxtype", taxTypeMap.get(groupByList.get(0).getString("taxtype")));
				entryObject.set("startdate", groupByList.get(0).getDate("startdate"));
				entryObject.set("enddate", groupByList.get(0).getDate("enddate"));
				entryObject.set("ynse",ynse);
				entryObject.set("jmse",jmse);
				entryObject.set("yjse",yjse);
				entryObject.set("ybse",ybse);
			}
			// This save runs outside saveDate's lock and transaction, before the entries are
			// built.
			SaveServiceHelper.save(new DynamicObject[]{nsrxxObj});
		}
	}

	/**
	 * Replaces the report bill's entryentity with a single row copied from the "sum" row of
	 * tcwat_declare_a_tax, reusing the id of the first old row. If the bill exists but no sum row
	 * is found, the cleared collection is not saved, so the stored bill keeps its old rows.
	 */
	private void syncSzysQueryReportEntity(Long id){
		boolean exists = QueryServiceHelper.exists("tcwat_declare_query", id);
		if(exists){
			DynamicObject nsrxxObj = BusinessDataServiceHelper.loadSingle(id, "tcwat_declare_query");
			DynamicObjectCollection entryentity = nsrxxObj.getDynamicObjectCollection("entryentity");
			Object entryid  = entryentity.size()>0?entryentity.get(0).get("id"):null;
			entryentity.clear();
			DynamicObject[] szysMain = BusinessDataServiceHelper.load("tcwat_declare_a_tax", "sbbid,bqynse,bqjmse,bqyjse,bqybtse", new QFilter[]{
					new QFilter("sbbid", "=", String.valueOf(id)),
					new QFilter("ewblxh","=","sum")
			});
			if(szysMain.length>0){
				DynamicObject entryObject = entryentity.addNew();
				if(entryid!=null){
					entryObject.set("id",entryid);
				}
				entryObject.set("ynse",szysMain[0].get("bqynse"));
				entryObject.set("jmse",szysMain[0].get("bqjmse"));
				entryObject.set("yjse",szysMain[0].get("bqyjse"));
				entryObject.set("bqdybtse",szysMain[0].get("bqybtse"));
				SaveServiceHelper.save(new DynamicObject[]{nsrxxObj});
			}
		}
	}

	/**
	 * Makes one entry per tctb_declare_entry row of the declaration. The sequence is parsed from
	 * ewblxh, with empty giving 0, and the amount comes from bqdybtse.
	 */
	private EngineResponse synchronizeTcvat(Long id,Long orgId) {
		String tcvatEntry = "tctb_declare_entry";
        DynamicObjectCollection entryList = QueryServiceHelper.query(tcvatEntry, "ewblxh,ewblname,bqdybtse",
                new QFilter[]{new QFilter("sbbid", "=", id)});
        List<DynamicObject> tamEntryList = new ArrayList<>();
        for(DynamicObject entry :entryList){
        	int seq = StringUtil.isEmpty(entry.getString("ewblxh")) ? 0 :Integer.parseInt(entry.getString("ewblxh"));
        	// Any ewblxh outside "1" to "5", empty included, is labelled as 增值税.
        	DynamicObject object = synchronizeDataToTamEntry(id, getZzsTaxtype(entry.getString("ewblxh")), entry.getBigDecimal("bqdybtse"), seq,orgId);
        	tamEntryList.add(object);
        }
        return saveDate(id, tamEntryList);
	}

	/**
	 * Holds a reentrant distributed lock named by the declaration id while, in a new transaction,
	 * it deletes every tam_declare_entry with this sbbid and saves the given list. Because of the
	 * lock, two syncs for one id cannot interleave their delete and save. An empty list therefore
	 * just clears the old entries.
	 */
	private EngineResponse saveDate(Long id,List<DynamicObject> tamEntryList) {
		String lockKey = "tamdeclareentrysavelockkey:"+id.toString();
		DLock reentrant = DLock.createReentrant(lockKey, "kd.taxc.tam.business.synchronize.impl.DataSynchronizeServiceImpl.saveDate");
		reentrant.fastMode();
		// Waits up to 1500 for the lock. If another holder keeps it, a KDBizException is thrown
		// instead of a fail response being returned.
		boolean locked = reentrant.tryLock(1500);
		//没获取到锁
		if (!locked){
			throw new KDBizException(String.format(ResManager.loadKDString("当前申报表[%s]已有保存操作在执行。", "DataSynchronizeServiceImpl_17", "taxc-tam", new Object[0]), id.toString()));
		}
		// The finally block releases the lock on every exit, including the fail return inside the
		// transaction.
		try{
			try (TXHandle h = TX.requiresNew()) {
				try {
					String tamEntry = "tam_declare_entry";
                    DeleteServiceHelper.delete(tamEntry, new QFilter[]{new QFilter("sbbid", "=", id)});
                    SaveServiceHelper.save(tamEntryList.toArray(new DynamicObject[0]));
                } catch (Exception e) {
                    // Marking rollback undoes the delete as well, so a failed save keeps the old
                    // entries.
                    h.markRollback();
                    return EngineResponse.fail(String.format("Failed to save data! cause : %s", e.getMessage()), null);
                }
        	}
            // Reached only after the transaction handle has closed with both delete and save
            // finished without exception.
            return EngineResponse.success("success", null);
		}finally{
			reentrant.unlock();
		}
	}

	/**
	 * Returns the same localized label for every key, including null.
	 */
	private String getWhsyjsfTaxtype(String key) {
		String whsyjsf = ResManager.loadKDString("文化事业建设费", "DataSynchronizeServiceImpl_10", "taxc-tam", new Object[0]);
		if ("1".equals(key)) {
			return whsyjsf;
		}
		return whsyjsf;
	}

    private String getZzsTaxtype(String key){
    	String zzs = ResManager.loadKDString("增值税", "DataSynchronizeServiceImpl_11", "taxc-tam", new Object[0]);
    	String fjsf = ResManager.loadKDString("附加税费", "DataSynchronizeServiceImpl_12", "taxc-tam", new Object[0]);
    	String cswhjss = ResManager.loadKDString("城市维护建设税", "DataSynchronizeServiceImpl_13", "taxc-tam", new Object[0]);
    	String jyffj = ResManager.loadKDString("教育费附加", "DataSynchronizeServiceImpl_14", "taxc-tam", new Object[0]);
    	String dfjyfj = ResManager.loadKDString("地方教育附加", "DataSynchronizeServiceImpl_15", "taxc-tam", new Object[0]);
		// Maps the row number to a localized label: "1" to 增值税, "2" to 附加税费, "3" to 城市维护建设税, "4"
		// to 教育费附加 and "5" to 地方教育附加. A null key is turned into an empty string first, because a
		// switch on a null String throws.
		switch(key == null ? "" : key){
    		case "1": return zzs;
    		case "2": return fjsf;
    		case "3": return cswhjss;
    		case "4": return jyffj;
    		case "5": return dfjyfj;
    		default: return zzs;
    	}
    }

    /**
     * Builds an unsaved tam_declare_entry whose zerodeclare is stored as the string "true" or
     * "false". When TaxTypeZeroDeclareEnum gives an app number for the taxtype label, the org's
     * zero-declare system parameter for that app and key decides the value. Otherwise it is
     * "false".
     */
    private DynamicObject synchronizeDataToTamEntry(Long id, String taxtype, BigDecimal bqybtse ,int seq,Long orgId){
        String tamEntry = "tam_declare_entry";
		DynamicObject object = BusinessDataServiceHelper.newDynamicObject(tamEntry);
    	object.set("sbbid", id);
    	object.set("taxtype", taxtype);
    	object.set("bqybtse", bqybtse);
    	object.set("sequence", seq);
		if (!StringUtil.isBlank(TaxTypeZeroDeclareEnum.getAppNumberBytaxType(taxtype))) {
			boolean zerodeclare = SystemParamUtil.getZeroDeclareParameter(TaxTypeZeroDeclareEnum.getAppNumberBytaxType(taxtype),
					TaxTypeZeroDeclareEnum.getParamKeyBytaxType(taxtype), orgId);
			object.set("zerodeclare",Boolean.toString(zerodeclare));
		} else {
			object.set("zerodeclare",Boolean.FALSE.toString());
		}

        return object;
    }

	/**
	 * 财报特殊处理
	 * @param id 主键
	 * @param seq 顺序号
	 * @param orgId 组织id
	 * @return 申报明细对象
	 */
	private DynamicObject synchronizeCwbbToTamEntry(Long id,int seq,Long orgId){
		String tamEntry = "tam_declare_entry";
		DynamicObject object = BusinessDataServiceHelper.newDynamicObject(tamEntry);
		object.set("sbbid", id);
		object.set("sequence", seq);
		// Unlike synchronizeDataToTamEntry, the zero-declare flag always comes from the org's CWBB
		// parameter, and taxtype and bqybtse are not set here.
		boolean zerodeclare = SystemParamUtil.getZeroDeclareParameter(TaxTypeZeroDeclareEnum.CWBB.getAppNumber(),
				TaxTypeZeroDeclareEnum.CWBB.getParamKey(), orgId);
		object.set("zerodeclare",Boolean.toString(zerodeclare));
		return object;
	}
}
