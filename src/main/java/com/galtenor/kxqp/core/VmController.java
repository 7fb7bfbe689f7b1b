package com.galtenor.kxqp.core;

/** What PlatformSdk asks of the engine's controller, which the engine jar provides. */
public interface VmController {
    void removeApp(String packageName);
}
