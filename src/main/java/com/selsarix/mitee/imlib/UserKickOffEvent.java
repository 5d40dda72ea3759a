package com.selsarix.mitee.imlib;

import java.io.Serializable;

/**
 * Posted when the IM server signs this user out because the account logged in elsewhere.
 */
public class UserKickOffEvent implements Serializable {

}
