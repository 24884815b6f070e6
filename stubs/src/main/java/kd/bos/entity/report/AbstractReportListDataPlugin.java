// Stand-in for the platform's report data plug-in base: query(param, selectedObj) returns the report's data set.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {
    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj);
}
