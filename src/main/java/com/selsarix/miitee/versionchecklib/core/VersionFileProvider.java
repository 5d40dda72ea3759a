package com.selsarix.miitee.versionchecklib.core;

import androidx.core.content.FileProvider;

/**
 * The library's own FileProvider, so that it stands beside the app's in the manifest.
 */
public class VersionFileProvider extends FileProvider {
}
