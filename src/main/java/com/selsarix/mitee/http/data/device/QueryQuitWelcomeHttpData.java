/*
 * Serializable response data carrying a single setting_id string, the same field name
 * WelcomeHttpData uses.
 */
package com.selsarix.mitee.http.data.device;

import java.io.Serializable;

public class QueryQuitWelcomeHttpData implements Serializable {

    public String setting_id;

}
