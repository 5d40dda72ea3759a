/*
 * Enumerates file categories, each with a numeric id and a lowercase name, and maps a category
 * string back to its constant.
 */
package com.selsarix.miitee.data.cloud;

import android.text.TextUtils;

public enum FileCategory {
    DOC(1, "document"),
    IMAGE(2, "image"),
    VIDEO(3, "video"),
    URL(4, "url"),
    CLOUD(5, "cloud"),
    UNKNOWN(6, "unknown"),

    ;


    public int category_id;
    public String category_name;

    private FileCategory(int category_id, String category_name) {
        this.category_id = category_id;
        this.category_name = category_name;
    }

    /**
     * Lowercases the input and returns the first constant whose name matches, so "IMAGE" gives
     * IMAGE; no match, or a null input whose toLowerCase throws on every pass, falls through to
     * UNKNOWN.
     */
    public static FileCategory getFileCategory(String fileCategory) {
        for (FileCategory category : FileCategory.values()) {
            try {
                if (TextUtils.equals(fileCategory.toLowerCase(), category.category_name)) {
                    return category;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return UNKNOWN;
    }


}
