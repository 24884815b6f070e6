// Stand-in for the platform's data set input: a row meta and its rows.
package kd.bos.algo;

import java.util.Collection;

public interface Input {
    RowMeta getRowMeta();

    Collection<Object[]> getRows();
}
