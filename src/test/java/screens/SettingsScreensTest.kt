package screens

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.ads.vip.PrivateToggleView
import com.app.main.GradeActivity
import com.app.ui.dragsort.HelpContentActivity
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.LikeUsActivity
import com.galtenor.kxqp.ui.WebViewActivity
import com.tellatia.l6v.dragsort.AboutActivity
import com.tellatia.l6v.dragsort.MoreSettingsActivity
import home.HomeEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    /** Rows take clicks through setSafeClickListener, which drops a click within 300 ms (wall clock) of the last. */
    private fun safeClick(v: View) {
        Thread.sleep(310)
        v.performClick()
    }

    @Test
    fun likeUsOpensTheFacebookPageOnlyWhenSomethingCanShowIt() {
        val screen = Robolectric.buildActivity(LikeUsActivity::class.java).setup().get()
        safeClick(screen.findViewById(R.id.rl_facebook))
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals("There is no application that can handle this action", ShadowToast.getTextOfLatestToast())

        val page = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp/"))
        shadowOf(screen.packageManager).addResolveInfoForIntent(page, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.example.browser"; name = "org.example.browser.View"
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.browser" }
            }
        })
        safeClick(screen.findViewById(R.id.rl_facebook))
        assertEquals(page.data, shadowOf(screen).nextStartedActivity.data)
    }

    @Test
    fun rateUsInTheHomeMenuFallsBackToTheStorePageWithoutAReviewFlow() {
        val home = HomeEnv.openHome()
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${home.packageName}"))
        shadowOf(home.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.example.market"; name = "org.example.market.Details"
                applicationInfo = ApplicationInfo().apply { packageName = "org.example.market" }
            }
        })
        home.findViewById<View>(R.id.ib_menuorcontent).performClick()
        val menu = shadowOf(HomeEnv.app).latestPopupWindow.contentView
        (menu.findViewById<View>(R.id.leftmenu_encourage).parent as View).performClick()
        HomeEnv.idleUntil { shadowOf(HomeEnv.app).peekNextStartedActivity()?.data == store.data }
        // The "Loading..." dialog is gone once the store page opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun settingsFromTheHomeMenuIsLaidOutAndLeadsToAbout() {
        val home = HomeEnv.openHome()
        home.findViewById<View>(R.id.ib_menuorcontent).performClick()
        val menu = shadowOf(HomeEnv.app).latestPopupWindow.contentView
        (menu.findViewById<View>(R.id.leftmenu_setting).parent as View).performClick()
        val opened = shadowOf(HomeEnv.app).nextStartedActivity
        assertEquals(MoreSettingsActivity::class.java.name, opened.component!!.className)
        // setup() attaches the window; idling the looper runs its measure and layout pass.
        val screen = Robolectric.buildActivity(MoreSettingsActivity::class.java, opened).setup().get()
        HomeEnv.idleUntil { screen.findViewById<View>(R.id.private_toggle).width > 0 }
        safeClick(screen.findViewById(R.id.rl_about))
        assertEquals(AboutActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun privateToggleTakesAFixedSizeItIsGiven() {
        val toggle = PrivateToggleView(RuntimeEnvironment.getApplication(), null)
        val exactly = View.MeasureSpec.EXACTLY
        toggle.measure(View.MeasureSpec.makeMeasureSpec(90, exactly), View.MeasureSpec.makeMeasureSpec(60, exactly))
        assertEquals(90, toggle.measuredWidth)
        assertEquals(60, toggle.measuredHeight)
    }

    @Test
    fun gradeScreenAsksForFeedbackAfterNotLoveAndClosesOnCancel() {
        // No built route opens it (only the older home, kept out, did): Android starts it as declared.
        val screen = Robolectric.buildActivity(GradeActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.bt_cance1).performClick()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ly_grade1_ll).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ly_grade2_ll).visibility)
        screen.findViewById<View>(R.id.bt_cance2).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aboutPolicyLinkOpensThePrivacyPageInTheApp() {
        DataStore.init(RuntimeEnvironment.getApplication())
        val screen = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val policy = screen.findViewById<TextView>(R.id.privacy_policy_and_terms_of_service)
        val links = (policy.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, links.size)
        links[0].onClick(policy)
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("click_url")!!.endsWith("/ma/privacy/"))
    }

    @Test
    fun helpQuestionShowsItsAnswerWhenTappedAndHidesItOnTheNextTap() {
        val screen = Robolectric.buildActivity(HelpContentActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.lv_help)
        fun answer() = list.adapter.getView(0, null, list).findViewById<TextView>(R.id.tx_ask)
        assertEquals(View.GONE, answer().visibility)
        list.performItemClick(null, 0, 0)
        assertEquals(View.VISIBLE, answer().visibility)
        assertEquals(screen.getString(R.string.help_center_ask1, screen.getString(R.string.da_app_name)), answer().text.toString())
        list.performItemClick(null, 0, 0)
        assertEquals(View.GONE, answer().visibility)
    }
}
