/*
 * Reports the audio sender's connection, error, send-start and send-finish events to its owner.
 */
package com.jaltatia.vms.util

interface AudioSenderCallback {
    fun onConnected()
    fun onError()
    fun onSendStarted()
    fun onSendFinished()
}
