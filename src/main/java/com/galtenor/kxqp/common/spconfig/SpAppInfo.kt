/*
 * Gathers the preference file name and key strings for app-level records into one object, so every
 * reader and writer uses the same spelling.
 */
package com.galtenor.kxqp.common.spconfig

object SpAppInfo {

    const val SP_APP_INFO = "app_info"

    /**
     * Ends in an underscore, as does the next key, so it can serve as a prefix that an id is
     * appended to, the way SpListStoreValue joins key and id.
     */
    const val KEY_USING_DIR_S = "using_dir_"

    const val KEY_MAKE_DEX_UID_I = "make_dex_uid_"

    const val KEY_ROLLBACK_DELETE_FLAG_B = "rollback_delete_flag"

    /**
     * 黑名单app列表
     */
    const val KEY_BLACK_APP_LIST_S = "black_app_list"

    const val KEY_SERVICE_BLACK_EMPTY_B = "service_black_empty"

    const val KEY_RECOMMEND_APP_LIST_S = "recommend_app_list"

    const val KEY_LOCAL_APP_HASHCODE_I = "local_app_hashcode"

    const val KEY_LAST_POST_TIME_L = "last_post_time"

    const val KEY_ACTIVE_NOTIFICATION_END_B = "active_notification_end"

    const val KEY_ACTIVE_PACKAGE_NAME_S = "active_package_name"
}
