/*
 * Defines the log tag used when a preview image fails to load.
 */
@file:JvmName("SpeechModePreviewAdapterKt")

package com.selsarix.miitee.dialog.fragment.adapter

const val TAG: String = "MiteeSpeech"
