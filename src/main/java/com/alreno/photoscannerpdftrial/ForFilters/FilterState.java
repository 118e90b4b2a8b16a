package com.alreno.photoscannerpdftrial.ForFilters;

// enum for all behavior states
enum FilterState {
    /**
     * User input changes state only from START; the background tasks set FINISH.
     */
    START,      //after creating activity
    FINISH,     // the activity finished normally and does not waits something
    WAITING_FINISH_AFTER_INTERRUPTION,  //the activity is waiting for finish
    FORCED_LOAD_SELECTED_IMAGE  // a filter image was selected while filtering was still running
}
