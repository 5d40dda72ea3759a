/*
 * Listens for MouseByteEvent only while shown. show registers with EventBus and adds the pointer;
 * dismiss unregisters and destroys the layout. Each event's bytes become a MouseEvent, which is
 * handed to the layout on the main thread.
 */
package com.selsarix.mitee.tv.ble.laser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.selsarix.miitee.bleserver.base.MouseByteEvent;
import com.selsarix.miitee.bleserver.base.MouseEvent;
import com.selsarix.mitee.tv.ble.laser.view.LaserPaintLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.nio.ByteBuffer;

/**
 * A transparent layer over the whole screen with the laser pointer the phone moves: the mouse
 * events it writes over BLE (action, x, y and its screen width, four big-endian ints) move the
 * pointer. Touches and keys pass through to what is beneath.
 */
public class LaserPaintDialog extends Dialog {
    /**
     * Four ints of four bytes each. Shorter payloads are dropped, and any bytes after the 16th are
     * ignored.
     */
    private static final int EVENT_LENGTH = 16;
    private final LaserPaintLayout layout;

    public LaserPaintDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        layout = new LaserPaintLayout(context);
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            // With a non-Activity context, the window is given the application overlay type so it
            // can show without an activity.
            if (!(context instanceof Activity)) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public void show() {
        super.show();
        layout.addPoint();
        // Checked because show can run again while the dialog is already shown, and EventBus
        // throws on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void dismiss() {
        EventBus.getDefault().unregister(this);
        layout.destroy();
        super.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMouseByteEvent(MouseByteEvent event) {
        if (event.value == null || event.value.length < EVENT_LENGTH) {
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(event.value);
        MouseEvent mouseEvent = new MouseEvent();
        // Each read advances the buffer by four bytes, so this order must match the order the
        // phone writes.
        mouseEvent.action = buffer.getInt();
        mouseEvent.x = buffer.getInt();
        mouseEvent.y = buffer.getInt();
        mouseEvent.screenWidth = buffer.getInt();
        layout.dispatchMouseEvent(mouseEvent);
    }
}
