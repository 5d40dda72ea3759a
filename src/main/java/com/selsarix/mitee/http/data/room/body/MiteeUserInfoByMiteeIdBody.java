/*
 * Serializable request body holding a list of miitee_ids. toString prints the list, or null when
 * it is unset.
 */
package com.selsarix.mitee.http.data.room.body;

import java.io.Serializable;
import java.util.List;

public class MiteeUserInfoByMiteeIdBody implements Serializable {

    public List<String> miitee_ids;

    @Override
    public String toString() {
        return "MiteeUserInfoByMiteeIdBody{" +
                "miitee_ids=" + miitee_ids +
                '}';
    }
}
