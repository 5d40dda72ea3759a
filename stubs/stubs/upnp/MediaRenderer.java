// Stand-in for a UPnP/DLNA media renderer stack: the discovery and SOAP control through which a
// phone casts a video to this screen (no served package runs one here). It keeps the renderers this
// process announces, by name, and hands the AVTransport actions a controller sends to the
// renderer's handler, as a real stack does once it has parsed the request.
package stubs.upnp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Renderers share one static map keyed by name; stop removes the entry only while it still maps to
 * this instance, so a replaced renderer leaves its successor announced, and control throws once
 * its renderer is stopped or replaced. A non-numeric Seek argument throws NumberFormatException.
 */
public final class MediaRenderer {

    /** What the renderer does for the AVTransport actions. Times are in ms. */
    public interface Handler {
        void onSetUri(String uri);

        void onPlay();

        void onPause();

        void onStop();

        void onSeek(long position);

        long getPosition();

        long getDuration();
    }

    private static final Map<String, MediaRenderer> RUNNING = new ConcurrentHashMap<>();

    private final String udn;
    private final String name;
    private final Handler handler;

    private MediaRenderer(String udn, String name, Handler handler) {
        this.udn = udn;
        this.name = name;
        this.handler = handler;
    }

    /** Announces a renderer; one of the same name that ran before is replaced. */
    public static MediaRenderer start(String udn, String name, Handler handler) {
        MediaRenderer renderer = new MediaRenderer(udn, name, handler);
        RUNNING.put(name, renderer);
        return renderer;
    }

    /** The renderer a controller finds under this name, or null. */
    public static MediaRenderer find(String name) {
        return RUNNING.get(name);
    }

    public void stop() {
        RUNNING.remove(name, this);
    }

    public String getUdn() {
        return udn;
    }

    /**
     * One AVTransport action as a controller sends it: SetAVTransportURI (arg: the URI), Play,
     * Pause, Stop, Seek (arg: ms) or GetPositionInfo, which answers "position/duration".
     */
    public String control(String action, String arg) {
        if (RUNNING.get(name) != this) {
            throw new IllegalStateException("renderer " + name + " is not running");
        }
        switch (action) {
            case "SetAVTransportURI":
                handler.onSetUri(arg);
                return "";
            case "Play":
                handler.onPlay();
                return "";
            case "Pause":
                handler.onPause();
                return "";
            case "Stop":
                handler.onStop();
                return "";
            case "Seek":
                handler.onSeek(Long.parseLong(arg));
                return "";
            case "GetPositionInfo":
                return handler.getPosition() + "/" + handler.getDuration();
            default:
                throw new IllegalArgumentException("no action " + action);
        }
    }
}
