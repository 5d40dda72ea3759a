/*
 * Declared as an annotation type, so each field is an implicit public static final String naming a
 * TV property: audio device support and state, or volume bounds and levels.
 */
package com.selsarix.mitee.data;

public @interface TvMqttPropertyKey {
  //支持的属性
  String KEY_SUPPORT_MIC = "support_mic";
  String KEY_SUPPORT_SPEAKER = "support_speaker";
  String KEY_MIC_STATE = "mic_state";
  String KEY_SPEAKER_STATE = "speaker_state";

  //音量信息
  String KEY_VOICE_VOLUME_MIN = "voice_vol_min";
  String KEY_VOICE_VOLUME_MAX = "voice_vol_max";
  String KEY_VOICE_VOLUME = "voice_vol";
  String KEY_MEDIA_VOLUME_MIN = "media_vol_min";
  String KEY_MEDIA_VOLUME_MAX = "media_vol_max";
  String KEY_MEDIA_VOLUME = "media_vol";
}
