package splash

import com.galtenor.kxqp.model.SplashInfo

/** What the local splash page shows: the place it is shown for, the entry, and what runs after it. */
class LaunchConfig(val positionId: Int, val splashInfo: SplashInfo, val onNext: () -> Unit)
