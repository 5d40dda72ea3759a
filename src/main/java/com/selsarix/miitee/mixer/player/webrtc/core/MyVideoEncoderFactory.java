/*
 * Supplies WebRTC video encoders by first asking the stock DefaultVideoEncoderFactory and, when it
 * returns null, building a HardwareVideoEncoder itself through reflection on WebRTC's internal
 * classes. The fallback takes the first platform MediaCodec encoder for the codec's MIME type. It
 * asks WebRTC's own utility for texture and YUV color formats, then hands them to the encoder
 * constructor with a wrapper factory, bitrate adjuster, per-codec integer, VP8 delay and the
 * shared EGL context. getSupportedCodecs advertises the default list plus one extra H264 entry, so
 * a negotiated H264 codec can reach that fallback.
 */
package com.selsarix.miitee.mixer.player.webrtc.core;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selsarix.miitee.mixer.utils.Reflector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.EglBase14;
import org.webrtc.Logging;
import org.webrtc.VideoCodecInfo;
import org.webrtc.VideoEncoder;
import org.webrtc.VideoEncoderFactory;

public class MyVideoEncoderFactory implements VideoEncoderFactory {
  private final VideoEncoderFactory defaultEncoderFactory;
  /**
   * Kept only when the given context is an EglBase14.Context; otherwise it is null, and that null
   * is what any reflectively built encoder receives.
   */
  private final EglBase14.Context sharedContext;

  public MyVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder,
                               boolean enableH264HighProfile) {
    Log.d("WebRTC", "create MyVideoEncoderFactory sharedContext = " + sharedContext + " enableIntelVp8Encoder = " + enableIntelVp8Encoder + " enableH264HighProfile = " + enableH264HighProfile);
    this.defaultEncoderFactory = new DefaultVideoEncoderFactory(sharedContext, enableIntelVp8Encoder, enableH264HighProfile);
    if (sharedContext instanceof EglBase14.Context) {
      this.sharedContext = (EglBase14.Context) sharedContext;
    } else {
      Logging.w("HardwareVideoEncoderFactory", "No shared EglBase.Context.  Encoders will not use texture mode.");
      this.sharedContext = null;
    }
  }

  /** Enumeration of supported codec types. */
  public enum VideoCodecType {
    /**
     * Constant names must match info.name exactly, because createEncoder maps names with valueOf,
     * and must match org.webrtc.VideoCodecType, whose constant is looked up by the same name.
     */
    VP8("video/x-vnd.on2.vp8"),
    VP9("video/x-vnd.on2.vp9"),
    H264("video/avc");

    private final String mimeType;

    private VideoCodecType(String mimeType) {
      this.mimeType = mimeType;
    }

    String mimeType() {
      return mimeType;
    }
  }

  /**
   * Scans MediaCodecList in index order and returns the first encoder listing the MIME type, or
   * null if none does; an index whose info cannot be read is logged and skipped.
   */
  private MediaCodecInfo findEncoderInfo(VideoCodecType videoCodecType) {
    for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
      MediaCodecInfo info = null;
      try {
        info = MediaCodecList.getCodecInfoAt(i);
      } catch (IllegalArgumentException e) {
        Logging.e("HardwareVideoEncoderFactory", "Cannot retrieve encoder codec info", e);
      }

      if (info == null || !info.isEncoder()) {
        continue;
      }

      if (supportsType(info, videoCodecType)) {
        return info;
      }
    }
    return null;
  }

  /**
   * Supplies the integer passed to HardwareVideoEncoder right after the codec params: 100 for VP8
   * and VP9, 20 for H264.
   */
  private int getCodecBitrate(VideoCodecType videoCodecType) {
    switch (videoCodecType) {
      case VP8:
      case VP9:
        return 100;
      case H264:
        return 20;
      default:
        throw new IllegalArgumentException("Unsupported VideoCodecType " + videoCodecType);
    }
  }

  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) {

    Log.d("WebRTC", "createEncoder " +info.name);

    VideoEncoder encoder = defaultEncoderFactory.createEncoder(info);
    if (encoder == null) {//使用硬编
      // valueOf throws IllegalArgumentException for any name other than VP8, VP9 or H264, so only
      // those three names reach the hardware path.
      VideoCodecType videoCodecType = VideoCodecType.valueOf(info.name);
      MediaCodecInfo codecInfo = findEncoderInfo(videoCodecType);
      if (codecInfo == null) {
        return null;
      }
      String mime = videoCodecType.mimeType();
      String codecName = codecInfo.getName();


      Class<?> mediaCodecUtilsClass = null;
      try {
        mediaCodecUtilsClass = Class.forName("org.webrtc.MediaCodecUtils");
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }

      // If the utility class cannot be loaded, this whole block is skipped and the null from the
      // default factory is returned.
      if (mediaCodecUtilsClass != null) {


        // Each reflective step below catches its own failure and leaves its value null, and the
        // constructor call still runs with whatever was obtained.
        Integer surfaceColorFormat = null;
        try {
          surfaceColorFormat = (Integer) Reflector.on(mediaCodecUtilsClass).method("selectColorFormat", new Class[]{int[].class, MediaCodecInfo.CodecCapabilities.class})
                  .call(Reflector.on(mediaCodecUtilsClass).field("TEXTURE_COLOR_FORMATS").get(), codecInfo.getCapabilitiesForType(mime));
        } catch (Reflector.ReflectedException e) {
          e.printStackTrace();
        }

        Integer yuvColorFormat = null;
        try {
          yuvColorFormat = (Integer) Reflector.on(mediaCodecUtilsClass).method("selectColorFormat", new Class[]{int[].class, MediaCodecInfo.CodecCapabilities.class})
                  .call(Reflector.on(mediaCodecUtilsClass).field("ENCODER_COLOR_FORMATS").get(), codecInfo.getCapabilitiesForType(mime));
        } catch (Reflector.ReflectedException e) {
          e.printStackTrace();
        }

        Object factory = null;
        try {
          factory = Reflector.onName("org.webrtc.MediaCodecWrapperFactoryImpl").constructor().newInstance();
        } catch (Reflector.ReflectedException e) {
          e.printStackTrace();
        }

        Object adjuster = null;
        try {
          adjuster = Reflector.on(Class.forName("org.webrtc.BaseBitrateAdjuster")).constructor().newInstance();
        } catch (Reflector.ReflectedException e) {
          e.printStackTrace();
        } catch (ClassNotFoundException e) {
          e.printStackTrace();
        }

        try {
          // The class list must match HardwareVideoEncoder's constructor parameter for parameter;
          // the two color formats are declared as boxed Integer, so a null lookup result can still
          // be passed.
          Reflector encoderReflector = Reflector.on(Class.forName("org.webrtc.HardwareVideoEncoder")).constructor(new Class[]{Class.forName("org.webrtc.MediaCodecWrapperFactory"), String.class,
                  Class.forName("org.webrtc.VideoCodecType"), Integer.class, Integer.class, Map.class, int.class, int.class, Class.forName("org.webrtc.BitrateAdjuster"), EglBase14.Context.class});


          // Our enum is mapped to WebRTC's VideoCodecType by constant name, for example H264 to
          // H264.
          encoder = (VideoEncoder) encoderReflector.newInstance(factory, codecName, Enum.valueOf((Class) Class.forName("org.webrtc.VideoCodecType"), videoCodecType.name()), surfaceColorFormat, yuvColorFormat, info.params,
                  getCodecBitrate(videoCodecType), getVp8EncoderDelay(videoCodecType, codecName), adjuster, sharedContext);

        } catch (Reflector.ReflectedException e) {
          e.printStackTrace();
        } catch (ClassNotFoundException e) {
          e.printStackTrace();
        }

      }

    }
    return encoder;
  }

  private int getVp8EncoderDelay(VideoCodecType videoCodecType, String codecName) {
    // Extra delay only for Qualcomm VP8 encoders, chosen by SDK level.
    if (videoCodecType == VideoCodecType.VP8 && codecName.startsWith("OMX.qcom.")) {
      // API 21 and 22 give 15000, API 23 gives 20000, and anything above 23 gives 15000; below 21
      // it falls through to 0.
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
              || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {

        return 15000;
      } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

        return 20000;
      } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

        return 15000;
      }
    }
    return 0;
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    VideoCodecInfo[] defaultCodecInfos = this.defaultEncoderFactory.getSupportedCodecs();
    List<VideoCodecInfo> codecInfos = new ArrayList<>(Arrays.asList(defaultCodecInfos));
    // Appended after the default entries without looking at them, so H264 can be listed twice; its
    // params come from the isHighProfile false branch.
    codecInfos.add(new VideoCodecInfo(VideoCodecType.H264.name(), buildH264FmtpParams(false)));
    Log.d("WebRTC", "getSupportedCodecs " + JSON.toJSONString(codecInfos));
    return codecInfos.toArray(new VideoCodecInfo[codecInfos.size()]);
  }

  /**
   * Compares the MIME string exactly against each supported type, so case must match.
   */
  private static boolean supportsType(MediaCodecInfo info, VideoCodecType videoCodecType) {
    for (String type : info.getSupportedTypes()) {
      if (videoCodecType.mimeType().equals(type)) {
        return true;
      }
    }
    return false;
  }
  /**
   * Builds the H264 fmtp map; only profile-level-id depends on isHighProfile, and the other two
   * keys are fixed at 1.
   */
  private static Map<String, String> buildH264FmtpParams(boolean isHighProfile) {
    Map<String, String> fmtParams = new HashMap<>();
    fmtParams.put("level-asymmetry-allowed", "1");
    fmtParams.put("packetization-mode", "1");
    fmtParams.put("profile-level-id", isHighProfile ?  "640c1f" : "42e01f");
    return fmtParams;
  }
}
