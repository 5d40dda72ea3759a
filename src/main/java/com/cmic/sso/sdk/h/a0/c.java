package com.cmic.sso.sdk.h.a0;

import java.io.IOException;

/**
 * <p>
 * <b>(EN)</b>This Exception is used for {@link d#a(java.io.InputStream, java.io.OutputStream)}, to signal end of actual stream data.
 * <p>
 * <b>(ZH)</b>这个Exception被用来在{@link d#a(java.io.InputStream, java.io.OutputStream)}中使用，以便终止其内部循环
 * </p>
 */
public class c extends IOException {
}
