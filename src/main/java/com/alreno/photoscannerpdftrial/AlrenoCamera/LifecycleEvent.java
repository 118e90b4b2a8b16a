package com.alreno.photoscannerpdftrial.AlrenoCamera;

enum LifecycleEvent {
    /**
     * Enum, that represents event of activity's lifecycle.
     * ON_CREATE - event of onCreate()
     * ON_PAUSE - event of onPause()
     */
    ON_CREATE,
    ON_PAUSE
}
