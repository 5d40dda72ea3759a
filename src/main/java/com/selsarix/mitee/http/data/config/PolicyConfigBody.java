/*
 * Serializable holder for one configuration entry: an integer config_id paired with its string
 * value. toString prints the two together.
 */
package com.selsarix.mitee.http.data.config;

import java.io.Serializable;

public class PolicyConfigBody implements Serializable {

    public int config_id;
    public String config_value;

    @Override
    public String toString() {
        return "PolicyConfigBody{" +
                "config_id=" + config_id +
                ", config_value='" + config_value + '\'' +
                '}';
    }
}
