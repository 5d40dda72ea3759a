package com.selsarix.miitee.advance.dump;

import com.selsarix.miitee.util.doc.FileUtils;

/**
 * The log screens' name for FileUtils.
 */
public class FileUtil extends FileUtils {
}
