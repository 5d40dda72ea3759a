package com.selsarix.mitee.http.event;

import java.io.Serializable;

/**
 * Account token过期事件
 */
public class AccountTokenExpiredEvent implements Serializable {

}
