/*
 * Two constants, SIGN_CREATE and SIGN_PLACEMENT, with no fields or methods.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

enum SignMode { SIGN_CREATE, SIGN_PLACEMENT }
