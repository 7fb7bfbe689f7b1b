/*
 * Interface through which attribution code hands the host results, common event properties,
 * tracked events and parameters to upload.
 */
package attribution.galdelia

interface AttributionCallback {
    fun onResult(result: AttributionResult)

    suspend fun sendParams(params: Map<String, Any?>) {
        // 默认空实现
    }

    /**
     * 设置所有事件的公共属性
     */
    fun setCommonProperties(fields: Map<String, Any?>)

    fun trackEvent(eventName: String, params: Map<String, Any?>)
}
