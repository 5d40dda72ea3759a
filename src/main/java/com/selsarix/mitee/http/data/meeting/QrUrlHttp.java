/*
 * Serializable response carrying one url string, which toString prints for logging.
 */
package com.selsarix.mitee.http.data.meeting;

import java.io.Serializable;

public class QrUrlHttp implements Serializable {

    public String url;

    @Override
    public String toString() {
        return "QrUrlHttp{" +
                "url='" + url + '\'' +
                '}';
    }
}
