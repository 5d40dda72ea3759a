package com.selsarix.miitee.homepage.cloud

/**
 * A content Uri's local copy: ShareUriTool.parseContentPath.
 */
typealias ContentPathParser = ShareUriTool
