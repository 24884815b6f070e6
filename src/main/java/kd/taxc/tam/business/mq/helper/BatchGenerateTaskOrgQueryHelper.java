/*
 * Resolves the organization ids for batch draft generation from a parameter map. A non-blank JSON
 * "taxlabel" wins: its id is used as an org attribute id to fetch tax-main org ids, and any
 * comma-separated "orgList" ids are appended. Without a label, the explicit orgList ids are split
 * and returned. When both are absent, the tax org id of every record returned by
 * queryTaxcMainByIsTaxpayer is used.
 */
package kd.taxc.tam.business.mq.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 底稿批量生成orgList拼接
 */
public class BatchGenerateTaskOrgQueryHelper {

	public static List<String> getOrgList(Map<String, Object> map) {
		List<String> orgList = new ArrayList<>();
		String orgs = (String)map.get("orgList");
		String taxLabel = (String)map.get("taxlabel");
		if(StringUtils.isNotBlank(taxLabel)){
			//参数是标签
			Map taxlabelMap = JsonUtil.fromJson(taxLabel, Map.class);
			Long id = (Long) taxlabelMap.get("id");
			TaxResult<List<Long>> taxTaxResult = TaxcMainDataServiceHelper.queryTaxcMainOrgIdByOrgAttrIds(Collections.singletonList(id));
			// When the label lookup fails or finds nothing, an empty list is returned even if
			// orgList ids were supplied.
			if(taxTaxResult.isSuccess() && CollectionUtils.isNotEmpty(taxTaxResult.getData())){
				orgList = taxTaxResult.getData().stream().map(String::valueOf).collect(Collectors.toList());
				if(StringUtils.isNotBlank(orgs)){
					// Appended ids are not deduplicated, so an org both tagged and listed appears
					// twice.
					orgList.addAll(Arrays.stream(orgs.split(",")).collect(Collectors.toList()));
				}
			}
		} else {
			if(StringUtils.isBlank(orgs)){
				//查所有
				orgList = queryOrgList();
			}else{
				//参数是组织
				orgList = Arrays.stream(orgs.split(",")).collect(Collectors.toList());
			}
		}
		return orgList;
	}
	private static List<String> queryOrgList(){
		TaxResult<List<DynamicObject>> taxResult = TaxcMainDataServiceHelper.queryTaxcMainByIsTaxpayer();
		return taxResult.getData().stream().map(o -> o.getString("taxorg.id")).collect(Collectors.toList());
	}
}
