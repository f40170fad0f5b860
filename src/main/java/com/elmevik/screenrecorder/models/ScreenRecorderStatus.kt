/*
 * Lists the states a screen recording can report, in a fixed constant order.
 */
package com.elmevik.screenrecorder.models

enum class ScreenRecorderStatus {
    OnInitialized,
    OnStarted,
    OnStop,
    OnFail,
    OnReject
}
