package utils.util

import com.galtenor.app.util.AppPackageUtils
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPackageUtilsTest {

    @Test
    fun isInstalledAsksThePackageManager() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(AppPackageUtils.isInstalled(context, context.packageName))
        assertFalse(AppPackageUtils.isInstalled(context, "com.example.absent"))
        assertFalse(AppPackageUtils.isInstalled(context, ""))
    }
}
