/*
 * Offers static lookups on the bd_taxcategory tax category entity: names for a set of ids, the ids
 * of all categories with status C and enable 1, and a single id by exact name.
 */
package kd.taxc.tam.business.progress;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 进度信息服务类
 *
 */
public class DeclareProgressService {

	public DeclareProgressService() {
	}

	/**
	 * 根据税种id获取税种名称
	 * @param keySet 税种id
	 * @return 查询到的税种名称
	 */
	public static List<String> getYname(Set<Long> keySet) {
		DynamicObjectCollection taxCategoryNames = QueryServiceHelper.query("bd_taxcategory",
				"name", new QFilter[] { new QFilter("id", "in", keySet) }, "id");
		// Names come back ordered by id, not by the iteration order of keySet; ids with no record
		// simply produce no entry.
		return taxCategoryNames.stream().map(e -> e.getString("name")).collect(Collectors.toList());
	}

	/**
	 * 所有已审核且启用的税种id
	 */
	public static List<Long> getTaxtypeId() {
		// Each "in" filter holds a single value, so it acts as equality: status C and enable 1.
		DynamicObjectCollection taxCategoryIds = QueryServiceHelper.query("bd_taxcategory",
				"id", new QFilter[] { new QFilter("status", "in", "C"),
						new QFilter("enable", "in", "1")});
		return taxCategoryIds.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
	}

	/**
	 * 获得该税种的id
	 * @param name 税种名称
	 * @return 税种id，未找到时为0
	 */
	public static Long getIdByName(String name) {
		DynamicObject object = QueryServiceHelper.queryOne("bd_taxcategory",
				"id", new QFilter[] { new QFilter("status", "=", "C"),new QFilter("enable", "=", "1"),
						new QFilter("name","=",name)
				});

		return object==null ? 0L : object.getLong("id");
	}
}
