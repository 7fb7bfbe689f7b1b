package network

import android.util.Base64
import app.applist.AppListManager
import app.manager.AppInfo
import app.upload.DeviceInfoUploader
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.UsedStartAppConfigBean
import com.galtenor.kxqp.util.StartAppNoticeHelper
import org.json.JSONObject
import com.galtenor.kxqp.util.AsyncExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceInfoUploadTest {
    @get:Rule
    val backend = BackendEnv()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        DataStore.init(app)
    }

    @Test
    fun theUploadSendsTheAppListAndItsAnswerRetiresTipsAlreadyShown() {
        AppListManager.getInstance().init(app).addToAppListFile2(AppInfo().apply {
            packageName = "com.game.one"; appName = "One"; uid = 0; gameType = "5"
        }, false)
        // Tip 5 of com.game.one was shown before; com.gone has left the server's config.
        val used = StartAppNoticeHelper.getUsedStartAppConfig(app)
        used.data.add(UsedStartAppConfigBean.UsedDataBean("com.game.one", 5, 0))
        used.data.add(UsedStartAppConfigBean.UsedDataBean("com.gone", 3, 0))
        StartAppNoticeHelper.setUsedStartAppConfig(app, used)
        backend.server.putStartAppTip("""{"pkg":"com.game.one","tip_id":5,"tip":{"tip_id":5,"tip_title":"Hi"}}""")

        DeviceInfoUploader.handlePossibleUpload(app)
        // The answer is handled on the IO pool, in the task that sent the upload. (Reading the
        // config while it is handled could cache the raw answer over the handled one.)
        backend.await("/spcapp/app")
        awaitDrained(AsyncExecutor.getIoExecutor())
        fun tipId() = StartAppNoticeHelper.getStartAppConfig(app)?.data?.single()?.tip?.tipId

        val sent = JSONObject(backend.received("/spcapp/app").single())
        assertEquals(app.packageName, sent.getString("pkgname"))
        assertTrue(String(Base64.decode(sent.getString("AllMultiAppListStr"), Base64.DEFAULT)).contains("com.game.one"))
        // The same tip is not shown again, and the record of the package that left is dropped.
        assertEquals(0, tipId())
        assertEquals(listOf("com.game.one"), StartAppNoticeHelper.getUsedStartAppConfig(app).data.map { it.pkg })

        // At most one upload an hour.
        DeviceInfoUploader.handlePossibleUpload(app)
        awaitDrained(AsyncExecutor.getIoExecutor())
        assertEquals(1, backend.received("/spcapp/app").size)
    }
}
