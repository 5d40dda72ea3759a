/*
 * Parses the NAL units of an encoded video frame to classify it as IDR, SPS, PPS, VPS, SEI or
 * unknown, for either H.264 or H.265. detectFrameType walks the Annex-B start codes in data, using
 * the codecType to choose which header parser to apply. Parameter-set and SEI units make it keep
 * scanning, and an IDR unit found later overwrites them. An existing known frameType is kept as
 * is.
 */
package com.tencent.liteav.videobase.frame;

import android.media.MediaCodec;

/**
 * 编码帧封装类
 */
public class EncodedFrame {
    public FrameType    frameType;  // IDR、SPS、PPS
    public CodecType    codecType;  // 编码类型
    public long         pts;        // 显示时间戳
    public long         dts;        // 解码时间戳
    public long         renderTimeMs = 0;
    public long         captureTimeMs = 0;
    public long         encodeTimeMs = 0;
    public long         enqueueTimeMs = 0;
    public int          index;

    public MediaCodec.BufferInfo   bufferInfo = null;
    public byte[]       data;       // Nal数据

    public boolean isKeyFrame() {
        // A null frameType counts as not a key frame; otherwise FrameType decides.
        return frameType != null && frameType.isKeyFrame();
    }

    public boolean isH264() {
        // Only the three RPS H.264 variants count, so any other non-H265 codec type is neither
        // H.264 nor H.265 here.
        return codecType == CodecType.H264_BASELINE_RPS
                || codecType == CodecType.H264_MAIN_RPS
                || codecType == CodecType.H264_HIGH_RPS;
    }

    public boolean isH265() {
        return codecType == CodecType.H265;
    }

    /**
     * Needs data in Annex-B form; with a null codecType the H.264 parser is used.
     */
    public void detectFrameType() {
        if (data == null) {
            return;
        }

        if (frameType != null && frameType != FrameType.UNKNOWN) {
            return;
        }

        int startIndex = 0;
        while (true) {
            startIndex = findNextStartCode(startIndex, data);
            // findNextStartCode returns 0 for "not found", which is unambiguous because a found
            // position is always at least 3.
            if (startIndex == 0 || startIndex >= data.length) {
                break;
            }

            FrameType parsedFrameType = FrameType.UNKNOWN;
            if (isH265()) {
                parsedFrameType = parseH265NalType(data, startIndex);
            } else if (!isH265()) {
                parsedFrameType = parseH264NalType(data, startIndex);
            }

            // Once a parameter set or SEI is recorded, only an IDR replaces it, e.g. 00 00 00 01
            // 67 .. 00 00 00 01 68 .. 00 00 00 01 65 gives SPS, keeps SPS over PPS, then IDR and
            // stops.
            if (frameType == null || frameType == FrameType.UNKNOWN || parsedFrameType == FrameType.IDR) {
                frameType = parsedFrameType;
            }

            // Parameter sets and SEI precede the actual picture NAL, so keep scanning past them
            if (frameType != FrameType.SPS && frameType != FrameType.PPS && frameType != FrameType.VPS
                    && frameType != FrameType.SEI) {
                break;
            }
        }
    }

    private FrameType parseH264NalType(byte[] nal, int offset) {
        // The low five bits of the H.264 NAL header are nal_unit_type, e.g. 0x65 & 0x1f = 5, an
        // IDR slice.
        int type = nal[offset] & 0x1f;
        switch (type) {
            case 5:
                return FrameType.IDR;
            case 7:
                return FrameType.SPS;
            case 8:
                return FrameType.PPS;
            case 6:
                return FrameType.SEI;
            default:
                return FrameType.UNKNOWN;
        }
    }

    private FrameType parseH265NalType(byte[] nal, int offset) {
        // H.265 stores nal_unit_type in bits 1..6 of the first header byte, e.g. 0x40 gives 32
        // (VPS) and 0x26 gives 19.
        int type = nal[offset] & 0x7E;
        int hevcType = type >> 1;
        switch (hevcType) {
            case 19:
            case 20:
            case 21:
            // Types 16 to 21 are the IRAP range (BLA, IDR, CRA), all reported as IDR.
            case 16:
            case 17:
            case 18:
                return FrameType.IDR;
            case 32:
                return FrameType.VPS;
            case 33:
                return FrameType.SPS;
            case 34:
                return FrameType.PPS;
            case 39:
                return FrameType.SEI;
            default:
                return FrameType.UNKNOWN;
        }
    }

    // Returns the index just after the next Annex-B start code, or 0 if none is found
    private int findNextStartCode(int startIndex, byte[] nal) {
        while (true) {
            // A four-byte lookahead is needed, so a three-byte start code in the last three bytes
            // is not found, e.g. length 10 from index 7 returns 0.
            if (startIndex + 3 >= nal.length) {
                return 0;
            }

            // The four-byte form is tested first so that 00 00 00 01 yields the index after the 01
            // rather than matching the trailing three bytes one step later.
            if (nal[startIndex] == 0 && nal[startIndex + 1] == 0
                    && nal[startIndex + 2] == 0 && nal[startIndex + 3] == 1) {
                return startIndex + 4;
            }

            if (nal[startIndex] == 0 && nal[startIndex + 1] == 0 && nal[startIndex + 2] == 1) {
                return startIndex + 3;
            }

            startIndex++;
        }
    }
}
