// Stand-in for the platform's in-memory data set: a row meta and its rows.
package kd.bos.algo;

import java.util.List;

public interface DataSet {
    RowMeta getRowMeta();

    List<Object[]> getRows();
}
