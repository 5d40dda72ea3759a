/*
 * Extends ImUserInfo without adding anything, so it has the same fields and toString.
 */
package com.selsarix.mitee.user;

public class MiteeGroupUserInfo extends ImUserInfo {

}
