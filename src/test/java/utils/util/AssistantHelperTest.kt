package utils.util

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import com.galtenor.kxqp.util.AssistantHelper
import com.galtenor.kxqp.util.AssistantPermissionHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

    @Test
    fun theAssistantsCallReachesTheAppsProviderWhichCallsTheAssistantBack() {
        val context = RuntimeEnvironment.getApplication()
        val app = Uri.parse("content://${context.packageName}:com.galtenor.kxqp.util.ConnectAssistanceProvider")
        // No assistant: the call back finds no provider.
        assertFalse(context.contentResolver.call(app, "assistant_call", null, null)!!.getBoolean("extra.assistantcall.result"))

        val assistant = Robolectric.buildContentProvider(FakeAssistant::class.java).create(
            AssistantPermissionHelper.getAssistant32PackageName(context) + ":com.galtenor.kxqp.app.assist.AssistantProvider").get()
        assertTrue(context.contentResolver.call(app, "assistant_call", null, null)!!.getBoolean("extra.assistantcall.result"))
        assertEquals(listOf("assistant_call"), assistant.calls)
    }

    class FakeAssistant : ContentProvider() {
        val calls = mutableListOf<String>()
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle { calls.add(method); return Bundle() }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
