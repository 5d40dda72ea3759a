/*
 * Renders text as a QR code bitmap with ZXing. The three public names all call Encoder.encode. It
 * asks QRCodeWriter for a BitMatrix of the requested size and copies that matrix pixel by pixel
 * into an ARGB bitmap.
 */
package com.selsarix.miitee.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code bitmaps, black on white, through ZXing. The names callers use all hand on to
 * Encoder.encode.
 */
public class QrCodeGenerator {

    public static Bitmap createQrCode(String content, int width, int height) {
        return Encoder.encode(content, width, height);
    }

    public static Bitmap generate(String content, int width, int height) {
        return Encoder.encode(content, width, height);
    }

    public static Bitmap createQrBitmap(String content, int width, int height) {
        return Encoder.encode(content, width, height);
    }

    public static class Encoder {
        /** A width x height bitmap of the code with a one-module margin, or null for no content. */
        public static Bitmap encode(String content, int width, int height) {
            // Non-positive sizes also return null, before any encoding is attempted.
            if (content == null || content.isEmpty() || width <= 0 || height <= 0) return null;
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-Latin text encode; without this hint ZXing uses ISO-8859-1.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // One module of quiet zone instead of ZXing's default of four, so the code fills more
            // of the bitmap.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix;
            try {
                // QRCodeWriter scales the code by whole modules and centers it, padding with white
                // so the matrix is exactly width by height.
                matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            } catch (WriterException e) {
                // A WriterException, for example for content too long for a QR code, also gives
                // null.
                return null;
            }
            // One int per pixel: a 500 by 500 code takes 250000 ints, about 1 MB, before the
            // bitmap copy.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: pixel (x, y) sits at y * width + x, the layout createBitmap
                    // expects with a stride of width.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // This createBitmap overload returns an immutable bitmap.
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
