/*
 * Load states of the share screen; touch actions run only in FINISH.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

enum ShareViewState {
    START, FINISH, WAITING_FINISH_AFTER_INTERRUPTION
}
