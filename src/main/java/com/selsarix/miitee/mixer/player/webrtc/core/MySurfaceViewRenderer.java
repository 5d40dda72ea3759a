/*
 * Video surface for WebRTC frames that, on init, creates its own GlRectDrawer and passes it with
 * the plain EGL config to the base renderer. The constructors and each draw pass log through the
 * shared tag, and draw paints the canvas yellow after the base draw whenever the destroyed flag is
 * true.
 */
package com.selsarix.miitee.mixer.player.webrtc.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * SurfaceViewRenderer that initialises with a plain EGL config and its own {@link GlRectDrawer}.
 */
public class MySurfaceViewRenderer extends SurfaceViewRenderer {

	private boolean destroyed = false;

	private GlRectDrawer drawer = null;
	public MySurfaceViewRenderer(Context context) {
		super(context);
		Log.d(tag, "new " + this);
	}
	/**
	 * Declared below the first constructor, but field initializers run before any constructor
	 * body, so tag is already set when that constructor logs.
	 */
	private String tag = "WebRTCSurfaceView";
	public MySurfaceViewRenderer(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(tag, "new " + this);
	}

	@Override
	public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
		drawer = new GlRectDrawer();
		super.init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, drawer);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Log.d(tag, "draw, destroyed=" + destroyed);
		if (destroyed) {
			canvas.drawColor(Color.YELLOW);
		}
	}
}
