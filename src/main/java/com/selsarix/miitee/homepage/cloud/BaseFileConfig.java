/*
 * Maps each cloud file category to its display texts and empty-state animation file. The
 * constructor fills the map once with four entries, IMAGE, VIDEO, DOC and URL, resolving the
 * strings from application resources at that moment. get is then a plain lookup. Because the
 * strings are resolved during construction, a later locale change does not reach an existing
 * instance.
 */
package com.selsarix.miitee.homepage.cloud;

import com.selsarix.miitee.MyApplication;
import com.selsarix.miitee.R;
import com.selsarix.miitee.data.cloud.FileCategory;

import java.util.HashMap;
import java.util.Map;

/**
 * Desc 存储一些文件的配置.
 */
public class BaseFileConfig {

    /**
     * Package-private and mutable, so classes in this package can add or replace entries after
     * construction.
     */
    Map<FileCategory, ConfigBean> map;

    public BaseFileConfig() {
        map = new HashMap<>();
        init();
    }

    /**
     * Returns null for any category that has no entry, so callers must handle that case.
     */
    public ConfigBean get(FileCategory fileCategory) {
        return map.get(fileCategory);
    }

    /**
     * Groups a page title, the empty-list tip, the add-button label and the name of a JSON asset
     * file.
     */
    public static class ConfigBean {
        public String title;
        public String emptyTip;
        public String addBtn;
        public String animJson;

        public ConfigBean(String title, String emptyTip, String addBtn, String animJson) {
            this.title = title;
            this.emptyTip = emptyTip;
            this.addBtn = addBtn;
            this.animJson = animJson;
        }
    }

    /**
     * Each string is looked up through MyApplication's context at construction time, so the
     * entries reflect the resources active then.
     */
    private void init() {
        map.put(FileCategory.IMAGE, new ConfigBean(
                MyApplication.getContext().getString(R.string.miitee_picture),
                MyApplication.getContext().getString(R.string.miitee_picture_tops1),
                MyApplication.getContext().getString(R.string.miitee_add_nomal_picture),
                "local_picture_tips.json"));
        map.put(FileCategory.VIDEO, new ConfigBean(
                MyApplication.getContext().getString(R.string.miitee_video),
                MyApplication.getContext().getString(R.string.miitee_photo_tops2),
                MyApplication.getContext().getString(R.string.miitee_add_nomal_video),
                "local_video_tips.json"));
        map.put(FileCategory.DOC, new ConfigBean(
                MyApplication.getContext().getString(R.string.miitee_file),
                MyApplication.getContext().getString(R.string.miitee_file_tips),
                MyApplication.getContext().getString(R.string.miitee_add_nomal_file),
                "doc_main_empty.json"));
        map.put(FileCategory.URL, new ConfigBean(
                MyApplication.getContext().getString(R.string.miitee_link),
                MyApplication.getContext().getString(R.string.miitee_link_tips),
                MyApplication.getContext().getString(R.string.miitee_add_nomal_link),
                "link.json"));
    }

}
