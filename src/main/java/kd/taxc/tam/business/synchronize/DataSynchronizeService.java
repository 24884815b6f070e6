/*
 * Contract for synchronizing data: takes a SynchronizeParam and reports the outcome as an
 * EngineResponse.
 */
package kd.taxc.tam.business.synchronize;

import kd.taxc.bdtaxr.common.mq.datasynchronize.SynchronizeParam;
import kd.taxc.bdtaxr.common.vo.EngineResponse;

public interface DataSynchronizeService {

    EngineResponse dataSynchronize(SynchronizeParam synchronizeParam);
}
