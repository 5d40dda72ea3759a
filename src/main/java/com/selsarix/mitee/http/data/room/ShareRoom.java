/*
 * Invitation details carried as MiteeRoom.share_info: a title, link, description, icon and full
 * text. toString wraps each field in quotes and prints a null field as null.
 */
package com.selsarix.mitee.http.data.room;

import java.io.Serializable;

public class ShareRoom implements Serializable {
    public String title;
    public String url;
    public String desc;
    public String icon;
    public String full_text;

    @Override
    public String toString() {
        return "ShareRoom{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", desc='" + desc + '\'' +
                ", icon='" + icon + '\'' +
                ", full_text='" + full_text + '\'' +
                '}';
    }
}
