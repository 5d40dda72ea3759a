/*
 * Serializable response data holding a single integer, left_times. toString prints it for logging.
 */
package com.selsarix.mitee.http.data.account.unregister;

import java.io.Serializable;

public class UnregisterAccountDoRequestHttpData implements Serializable {

    public int left_times;

    @Override
    public String toString() {
        return "UnregisterAccountDoRequestHttpData{" +
                "left_times='" + left_times + '\'' +
                '}';
    }
}
