/*
 * Plain request body, not Serializable, holding an id, a list of keys and a media state string.
 */
package com.selsarix.mitee.http.data.room.body;

import java.util.List;

public class UpdateShareMediaStateBody {
    public String id;
    public List<String> keys;
    public String media_state;
}
