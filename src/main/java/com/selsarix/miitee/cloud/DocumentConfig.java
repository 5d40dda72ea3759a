/*
 * Lists the formats and folders for documents, and works out from a file path which app's folder
 * the file is in and the label to show for it.
 */
package com.selsarix.miitee.cloud;

import com.selsarix.miitee.R;
import com.selsarix.miitee.util.doc.FormatEnum;
import com.selsarix.mitee.user.UserGlobal;

import java.util.Arrays;
import java.util.List;

/**
 * Documents the cloud takes in, and the folders (under the external root) where other apps keep
 * the documents they received.
 */
public class DocumentConfig {

    public enum Source {
        ALL, WECHAT, QQ, DINGTALK
    }

    /**
     * EXCEL is known but not previewed, so it is left out.
     */
    public static final List<FormatEnum> SUPPORT_FORMATS = Arrays.asList(FormatEnum.PPT, FormatEnum.PDF, FormatEnum.WORD);

    /**
     * WeChat and QQ each appear twice, once under the shared tencent folder and once under their
     * own Android/data folder, so files in either place are covered.
     */
    public static final String[] ALL_SCAN_PATHS = {
            "Download",
            "Documents",
            "tencent/MicroMsg/Download",
            "Android/data/com.tencent.mm/MicroMsg/Download",
            "tencent/QQfile_recv",
            "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv",
            "DingTalk",
    };

    public static Source getSourceByPath(String path) {
        if (path == null) {
            return Source.ALL;
        }
        // The first match wins, in this order, and the test is case-sensitive:
        // "/sdcard/tencent/MicroMsg/Download/a.pdf" gives WECHAT, while "/sdcard/dingtalk/a.pdf"
        // gives ALL.
        if (path.contains("MicroMsg")) {
            return Source.WECHAT;
        }
        if (path.contains("QQfile_recv")) {
            return Source.QQ;
        }
        if (path.contains("DingTalk")) {
            return Source.DINGTALK;
        }
        return Source.ALL;
    }

    /**
     * The app a document came from, e.g. "来自微信" for a file under WeChat's download folder.
     */
    public static String getFileFrom(String path) {
        int resId;
        switch (getSourceByPath(path)) {
            case WECHAT:
                resId = R.string.doc_from_wechat;
                break;
            case QQ:
                resId = R.string.doc_from_qq;
                break;
            case DINGTALK:
                resId = R.string.doc_from_dingtalk;
                break;
            default:
                resId = R.string.doc_from_local;
                break;
        }
        // Needs UserGlobal.appContext, which MyApplication sets at the start of onCreate.
        return UserGlobal.appContext.getString(resId);
    }
}
