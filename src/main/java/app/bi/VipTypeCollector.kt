/*
 * Reports the VIP period of each subscription product id it receives.
 */
package app.bi

import kotlinx.coroutines.flow.FlowCollector

internal object VipTypeCollector : FlowCollector<String> {
    override suspend fun emit(value: String) {
        BiManager.reportAttr("cur_vip_type", BiManager.getVipPeriodName(value))
    }
}
