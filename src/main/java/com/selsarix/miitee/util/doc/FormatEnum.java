/*
 * Maps file extensions to document formats and their list icons; getFormat goes from an extension
 * to a format, and contains checks a type name.
 */
package com.selsarix.miitee.util.doc;

import com.selsarix.miitee.R;

/**
 * The document formats the cloud can preview, each with its type name, list icon and file
 * extensions. EXCEL is known but not previewed.
 */
public enum FormatEnum {
    PPT("ppt", R.drawable.icon_doc_ppt, "ppt", "pptx"),
    PDF("pdf", R.drawable.icon_doc_pdf, "pdf"),
    WORD("word", R.drawable.icon_doc_word, "doc", "docx"),
    EXCEL("excel", R.drawable.icon_doc_excel, "xls", "xlsx"),
    /**
     * UNKNOWN lists no extensions, so getFormat never matches it and returns it only as the
     * fallback.
     */
    UNKNOWN("unknown", R.drawable.icon_doc_unknown);

    public final String type;
    public final int icon;
    public final String[] formats;

    FormatEnum(String type, int icon, String... formats) {
        this.type = type;
        this.icon = icon;
        this.formats = formats;
    }

    /** The format of an extension (any case), or UNKNOWN. */
    public static FormatEnum getFormat(String suffix) {
        if (suffix == null) return UNKNOWN;
        for (FormatEnum format : values()) {
            // Declaration order would decide a tie; no extension is listed twice, so each
            // extension maps to exactly one format.
            for (String ext : format.formats) {
                if (ext.equalsIgnoreCase(suffix)) return format;
            }
        }
        return UNKNOWN;
    }

    /** Whether type names a known format; the type of UNKNOWN does not. */
    public static boolean contains(String type) {
        for (FormatEnum format : values()) {
            // The comparison is case-sensitive: "PPT" is not a known type, though "ppt" is.
            if (format != UNKNOWN && format.type.equals(type)) return true;
        }
        return false;
    }
}
