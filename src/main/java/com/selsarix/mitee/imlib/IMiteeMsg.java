/*
 * Models one command as public fields, with fluent setters and static factories that fill key and
 * subKey for document preview, image scale and video play. toString serializes the message to
 * JSON.
 */
package com.selsarix.mitee.imlib;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * A command between members, screens and the server, sent as its fastjson text in IM invites,
 * IM messages and MQTT: {type, cmd, key, subKey, content}. A new one is a SIGNALING / SEND
 * command, which the receiver answers.
 */
public class IMiteeMsg implements Serializable {

    public static final String IM_TXT = "im_txt";

    /**
     * Every new message starts as type SIGNALING and cmd SEND; only direct field writes change
     * them, as neither has a setter.
     */
    public String type = "SIGNALING";
    public String cmd = "SEND";
    public String key;
    public String subKey;
    public String content;

    public IMiteeMsg() {
    }

    public IMiteeMsg(String content) {
        this.content = content;
    }

    public static IMiteeMsg docOpen(String content) {
        return new IMiteeMsg(content).key("doc_preview").subKey("open");
    }

    public static IMiteeMsg docChangePage(String content) {
        return new IMiteeMsg(content).key("doc_preview").subKey("change_page");
    }

    public static IMiteeMsg docClose(String content) {
        return new IMiteeMsg(content).key("doc_preview").subKey("close");
    }

    public static IMiteeMsg scaleImage(String content) {
        return new IMiteeMsg(content).key("image_state").subKey("scale");
    }

    public static IMiteeMsg videoSeek(String content) {
        return new IMiteeMsg(content).key("video_play").subKey("seek");
    }

    public static IMiteeMsg videoPlay(String content) {
        return new IMiteeMsg(content).key("video_play").subKey("change_state");
    }

    public static IMiteeMsg videoPause(String content) {
        return new IMiteeMsg(content).key("video_play").subKey("change_state");
    }

    /**
     * Plain text between two users, e.g. the WebRTC signalling of a shared screen.
     */
    public static IMiteeMsg imTxt(String content) {
        // Sets no subKey; ImManager recognises this key and hands listeners the content instead of
        // the JSON.
        return new IMiteeMsg(content).key(IM_TXT);
    }

    /**
     * Each setter returns this, so a factory can chain new
     * IMiteeMsg(content).key(...).subKey(...).
     */
    public IMiteeMsg key(String key) {
        this.key = key;
        return this;
    }

    public IMiteeMsg subKey(String subKey) {
        this.subKey = subKey;
        return this;
    }

    public IMiteeMsg content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public String toString() {
        // fastjson writes the public fields and by default leaves out null ones, so an imTxt
        // message has no subKey in its text.
        return JSON.toJSONString(this);
    }
}
