/*
 * Describes an app upgrade (download URL, version name and code, size, update way, log) and
 * renders itself to JSON with Gson.
 */
package com.selsarix.miitee.data.upgrade;

import com.google.gson.Gson;

import java.io.Serializable;

public class UpgradeData implements Serializable {

    public int id;
    public int app_id;
    public String download_url;  // url
    public String app_version;
    public int update_way;
    public long filesize;
    public long version_code;
    public String update_log;


    public String toJson(){
        return new Gson().toJson(this);
    }
}
