package com.selsarix.mitee.imlib;

import java.io.Serializable;

/**
 * 用户UserSig过期事件
 */
public class UserSigExpiredEvent implements Serializable {

}
