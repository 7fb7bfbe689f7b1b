package com.tellatia.l6v.dragsort

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ad.event.AdTypeResolver
import app.downloaded.AppListManager
import app.manager.AppInfo
import app.util.text.launchIo
import com.galtenor.kxqp.model.ActivityInfoM
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.DownloadedAppsLoader
import com.galtenor.kxqp.util.RewardUtil
import com.galtenor.kxqp.util.VipStatus
import com.galtenor.kxqp.util.ZendeskHelper
import datastore.PublicParamsStore

class MainFragment : Fragment() {
    private lateinit var mContext: Context
    private lateinit var mActivity: FragmentActivity
    private lateinit var mView: View
    private lateinit var mBtnZendesk: View
    private lateinit var mAppAdapter: AppListAdapter

    private suspend fun checkShowDialog(message: () -> Unit) {
        message.invoke()
    }

    private fun getUseApp(appList: List<AppInfo>?) {
        val loadedApps = appList ?: AppListManager.getInstance(mContext).getMDownloadedAppList(-1, 0)
        launchIo {
            mAppAdapter.setAppList(loadedApps)
            mAppAdapter.notifyDataChanged()
        }
        // Copy the list before the fetch so the callback compares against the state from before
        // the fetch, even if the shared list changes meanwhile.
        val oldRecommendList = AppListAdapter.recommendList.toList()
        DownloadedAppsLoader.fetchAppInfos(mContext, loadedApps) { newList ->
            if (oldRecommendList != newList) {
                AppListAdapter.setRecommendList(newList)
                mAppAdapter.notifyDataChanged()
            }
            // Runs whether or not the recommend list changed.
            retryInitAppGrid()
        }
    }

    private suspend fun initObserver() {
        // Each emitted value shows the cancel-pay dialog; this call suspends until collection
        // ends.
        PublicParamsStore.getSubsProductIdState().collect {
            val payLog = { "initObserver: userCancelPayDialog ${AdTypeResolver.adType()}" }
            RewardUtil.showCancelPayDialog(mActivity, it)
        }
    }

    private fun initView() {
        val view = mView
        mBtnZendesk = view.findViewById(R.id.btn_zendesk)
        mBtnZendesk.setOnClickListener { v: View? ->
            ZendeskHelper.openRequestListPage(mContext)
        }
        mBtnZendesk.visibility = View.VISIBLE
    }

    private suspend fun updateActivityIcon(
        needShowReward: Boolean,
        updateActivityList: Boolean,
        activityList: List<ActivityInfoM>,
        clearNativeIcons: Boolean
    ) {
        // Collects every change so the adapter is notified once, at the end, rather than once per
        // setter.
        var needRefreshTopArea = false
        if (mAppAdapter.setNeedShowReward(needShowReward)) {
            needRefreshTopArea = true
        }
        if (updateActivityList) {
            mAppAdapter.setActivityList(activityList)
            needRefreshTopArea = true
        }
        if (clearNativeIcons) {
            // An empty list is left alone so it does not cause a needless refresh.
            if (mAppAdapter.nativeIconList.isNotEmpty()) {
                mAppAdapter.setNativeIconList(ArrayList())
                needRefreshTopArea = true
            }
        }
        val showVip = !VipStatus.isVipBlocked(mContext)
        // The setter's Boolean result counts as a change, like setNeedShowReward above.
        val hasVipChange = mAppAdapter.setShowVip(showVip)
        if (needRefreshTopArea || hasVipChange) {
            mAppAdapter.notifyDataChanged()
        }
    }
}
