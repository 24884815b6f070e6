// Stand-in for the platform's data set engine: builds an in-memory data set from inputs.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class Algo {
    private final String name;

    private Algo(String name) {
        this.name = name;
    }

    public static Algo create(String name) {
        return new Algo(name);
    }

    public String getName() {
        return name;
    }

    public DataSet createDataSet(Input... inputs) {
        final RowMeta meta = inputs.length == 0 ? new RowMeta(new String[0], new DataType[0]) : inputs[0].getRowMeta();
        final List<Object[]> rows = new ArrayList<>();
        for (Input input : inputs) {
            rows.addAll(input.getRows());
        }
        return new DataSet() {
            @Override
            public RowMeta getRowMeta() {
                return meta;
            }

            @Override
            public List<Object[]> getRows() {
                return rows;
            }
        };
    }
}
