/*
 * An annotation type used only to hold the int login-type constants 1 to 3; its fields are
 * implicitly public static final.
 */
package com.selsarix.mitee.user;

public @interface LoginUserType {
    int TYPE_SELSARIX = 1;
    int TYPE_DEVICE = 2;
    int TYPE_WECHAT = 3;
}
