// Stand-in for Tencent's TEduBoard whiteboard SDK (not served; a native renderer synced through
// the cloud). A plain local whiteboard: one View that draws pen strokes with the brush colour and
// thickness, erases strokes, zooms with two fingers, undoes, redoes and clears, and writes a PNG
// snapshot. It keeps the tool, colour, thickness, scale and undo/redo state that the app reads,
// and tells its callbacks as the SDK does. Nothing is synced to other members of the room.
package com.tencent.teduboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TEduBoardController {
    private static final int TOOL_TYPE_PEN = 1;
    private static final int TOOL_TYPE_ERASER = 2;
    private static final int TOOL_TYPE_ZOOM_DRAG = 12;

    /**
     * The board only ever makes onTEBInit, onTEBHistroyDataSyncCompleted, onTEBSnapshot and the
     * undo and redo status callbacks. Errors, warnings, sync data, image and background changes
     * and offline counts never arrive here, unlike the SDK, which can report them.
     */
    public interface TEduBoardCallback {
        void onTEBError(int code, String msg);

        void onTEBWarning(int code, String msg);

        void onTEBInit();

        void onTEBHistroyDataSyncCompleted();

        void onTEBSyncData(String data);

        void onTEBUndoStatusChanged(boolean canUndo);

        void onTEBRedoStatusChanged(boolean canRedo);

        void onTEBImageStatusChanged(String boardId, String url, int status);

        void onTEBSetBackgroundImage(String url);

        void onTEBSnapshot(String path, int code, String msg);

        void onTEBOfflineWarning(int count);
    }

    /** A colour, made from an ARGB int or a "#AARRGGBB" / "#RRGGBB" string. */
    public static class TEduBoardColor {
        private final int argb;

        public TEduBoardColor(int argb) {
            this.argb = argb;
        }

        public TEduBoardColor(String color) {
            this(Color.parseColor(color));
        }

        public int toInt() {
            return argb;
        }

        /** "#AARRGGBB", upper case. */
        public String toHex() {
            return String.format("#%08X", argb);
        }
    }

    public static class TEduBoardAuthParam {
        public int sdkAppId;
        public String userId;
        public String userSig;

        public TEduBoardAuthParam(int sdkAppId, String userId, String userSig) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
        }
    }

    public static class TEduBoardInitParam {
    }

    /** The pointer shown for a tool; this board keeps the system pointer. */
    public static class TEduBoardCursorIcon {
    }

    public static class TEduBoardSnapshotInfo {
        public String path;
    }

    /** Where the title shown beside a tool goes. */
    public static class TEduBoardToolTypeTitleStyle {
        public int position;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<TEduBoardCallback> callbacks = new CopyOnWriteArrayList<>();
    private final BoardView view;
    private int toolType = TOOL_TYPE_PEN;
    private TEduBoardColor brushColor = new TEduBoardColor(Color.RED);
    private int brushThin = 10;
    private int backgroundColor = Color.WHITE;
    private boolean drawEnable = true;
    private boolean multiTouch;
    private final List<List<Stroke>> history = new ArrayList<>();
    private int historyIndex;

    public TEduBoardController(Context context) {
        view = new BoardView(context);
        history.add(new ArrayList<>());
    }

    /** Joins the board of roomId: tells onTEBInit, then that the (empty) history is in sync. */
    public void init(TEduBoardAuthParam authParam, int roomId, TEduBoardInitParam initParam) {
        // The auth, room and init arguments are all ignored and nothing can fail: both callbacks
        // are posted on the main looper for every call. The SDK instead signs in and joins the
        // room's board first.
        main.post(() -> {
            for (TEduBoardCallback callback : callbacks) {
                callback.onTEBInit();
            }
            for (TEduBoardCallback callback : callbacks) {
                callback.onTEBHistroyDataSyncCompleted();
            }
        });
    }

    public void uninit() {
        // This only drops the callbacks. Strokes, history, tool settings and the render view all
        // stay, so a later addCallback and init on this object find the old board; the SDK's
        // uninit tears the board down.
        callbacks.clear();
    }

    public void addCallback(TEduBoardCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(TEduBoardCallback callback) {
        callbacks.remove(callback);
    }

    public View getBoardRenderView() {
        return view;
    }

    public void addBoardViewToContainer(ViewGroup container, View boardView, ViewGroup.LayoutParams params) {
        if (container == null || boardView == null) {
            return;
        }
        if (boardView.getParent() instanceof ViewGroup) {
            ((ViewGroup) boardView.getParent()).removeView(boardView);
        }
        container.addView(boardView, params);
    }

    public void setToolType(int type) {
        // Any value is kept, but only 1 (pen), 2 (eraser) and 12 (zoom and drag) act in
        // onTouchEvent. The SDK's other tools, such as lines, shapes and text, leave single-finger
        // touches unhandled here.
        toolType = type;
    }

    public int getToolType() {
        return toolType;
    }

    public void setBrushColor(TEduBoardColor color) {
        brushColor = color;
    }

    public TEduBoardColor getBrushColor() {
        return brushColor;
    }

    /** The stroke's width in pixels on a board 1080 pixels high. */
    public void setBrushThin(int thin) {
        brushThin = thin;
    }

    public int getBrushThin() {
        return brushThin;
    }

    public void setGlobalBackgroundColor(TEduBoardColor color) {
        backgroundColor = color.toInt();
        view.invalidate();
    }

    public void setDrawEnable(boolean enable) {
        drawEnable = enable;
    }

    public boolean isDrawEnable() {
        return drawEnable;
    }

    public void enableMultiTouch(boolean enable) {
        multiTouch = enable;
    }

    // The eraser here takes whole strokes on one layer, the board has no scroll bars, tool titles
    // or cursors of its own: these settings change nothing.
    public void setPiecewiseErasureEnable(boolean enable) {
    }

    public void setEraseLayerType(List<Integer> layerTypes) {
    }

    public void setScrollBarVisible(boolean visible) {
    }

    public void setToolTypeTitle(String title, TEduBoardToolTypeTitleStyle style, int toolType) {
    }

    public void setCursorIcon(int toolType, TEduBoardCursorIcon icon) {
    }

    /** In percent: 100 is the board at its own size. */
    public int getBoardScale() {
        return Math.round(view.scale * 100);
    }

    public void setBoardScale(int scale) {
        view.scale = Math.max(100, Math.min(500, scale)) / 100f;
        view.invalidate();
    }

    public void undo() {
        if (historyIndex > 0) {
            historyIndex--;
            historyChanged();
        }
    }

    public void redo() {
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            historyChanged();
        }
    }

    /** Removes every stroke, as one step that undo takes back. */
    public void clear(boolean clearBackground) {
        if (!strokes().isEmpty()) {
            commit(new ArrayList<>());
        }
        if (clearBackground) {
            backgroundColor = Color.WHITE;
            view.invalidate();
        }
    }

    /** Writes the board as a PNG to info.path and tells onTEBSnapshot (code 0 when written). */
    public void snapshot(TEduBoardSnapshotInfo info) {
        main.post(() -> {
            String path = info == null ? null : info.path;
            int code = 0;
            String msg = "";
            try {
                int w = view.getWidth() > 0 ? view.getWidth() : 1280;
                int h = view.getHeight() > 0 ? view.getHeight() : 720;
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                File file = new File(path);
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            } catch (Exception e) {
                code = 1;
                msg = String.valueOf(e);
            }
            for (TEduBoardCallback callback : callbacks) {
                callback.onTEBSnapshot(path, code, msg);
            }
        });
    }

    private List<Stroke> strokes() {
        return history.get(historyIndex);
    }

    /** Makes strokes the board's next state, dropping what redo could have brought back. */
    private void commit(List<Stroke> strokes) {
        history.subList(historyIndex + 1, history.size()).clear();
        history.add(strokes);
        historyIndex++;
        historyChanged();
    }

    private void historyChanged() {
        view.invalidate();
        boolean canUndo = historyIndex > 0;
        boolean canRedo = historyIndex < history.size() - 1;
        for (TEduBoardCallback callback : callbacks) {
            callback.onTEBUndoStatusChanged(canUndo);
            callback.onTEBRedoStatusChanged(canRedo);
        }
    }

    private static class Stroke {
        final Path path = new Path();
        final RectF bounds = new RectF();
        final int color;
        final float width;

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private class BoardView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector scaleDetector;
        private Stroke drawing;
        private float scale = 1f;

        BoardView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    setBoardScale(Math.round(scale * detector.getScaleFactor() * 100));
                    return true;
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(backgroundColor);
            canvas.save();
            canvas.scale(scale, scale);
            for (Stroke stroke : strokes()) {
                draw(canvas, stroke);
            }
            if (drawing != null) {
                draw(canvas, drawing);
            }
            canvas.restore();
        }

        private void draw(Canvas canvas, Stroke stroke) {
            paint.setColor(stroke.color);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!drawEnable) {
                return false;
            }
            if (toolType == TOOL_TYPE_ZOOM_DRAG || (multiTouch && event.getPointerCount() > 1)) {
                drawing = null;
                return scaleDetector.onTouchEvent(event);
            }
            float x = event.getX() / scale;
            float y = event.getY() / scale;
            if (toolType == TOOL_TYPE_ERASER) {
                erase(x, y);
                return true;
            }
            if (toolType != TOOL_TYPE_PEN) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    drawing = new Stroke(brushColor.toInt(), Math.max(1f, getHeight() * brushThin / 1080f));
                    drawing.path.moveTo(x, y);
                    drawing.bounds.set(x, y, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (drawing != null) {
                        drawing.path.lineTo(x, y);
                        drawing.bounds.union(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (drawing != null) {
                        List<Stroke> next = new ArrayList<>(strokes());
                        next.add(drawing);
                        drawing = null;
                        commit(next);
                    }
                    break;
                default:
                    drawing = null;
                    break;
            }
            invalidate();
            return true;
        }

        /** Removes the strokes whose bounds, widened by their width, hold the point. */
        private void erase(float x, float y) {
            List<Stroke> next = new ArrayList<>();
            for (Stroke stroke : strokes()) {
                RectF hit = new RectF(stroke.bounds);
                hit.inset(-stroke.width, -stroke.width);
                if (!hit.contains(x, y)) {
                    next.add(stroke);
                }
            }
            if (next.size() != strokes().size()) {
                commit(next);
            }
        }
    }
}
