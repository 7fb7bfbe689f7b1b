package probe
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
@RunWith(RobolectricTestRunner::class)
class ProbeTest {
    @Test fun starts() { println(RuntimeEnvironment.getApplication().getString(com.galtenor.kxqp.top.R.string.app_name)) }
}
