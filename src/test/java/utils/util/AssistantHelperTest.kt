package utils.util

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.galtenor.kxqp.util.AssistantHelper
import com.galtenor.kxqp.util.AssistantPermissionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AssistantHelperTest {

    @Test
    fun deniedPermissionsAreListedOnlyWhileTheAssistantIsInstalled() {
        val context = RuntimeEnvironment.getApplication()
        val granted = Bundle().apply { putBoolean("A", true); putBoolean("B", false) }
        assertFalse(AssistantPermissionHelper.isAssistantInstalled(context))
        assertEquals("", AssistantHelper.getNoPermissionStatus(context, "A;B;C", granted))

        val pkg = AssistantPermissionHelper.getAssistant32PackageName(context)
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        assertTrue(AssistantPermissionHelper.isAssistantInstalled(context))
        // A permission missing from the answer counts as denied.
        assertEquals("B;C;", AssistantHelper.getNoPermissionStatus(context, "A;B;C", granted))
    }
}
