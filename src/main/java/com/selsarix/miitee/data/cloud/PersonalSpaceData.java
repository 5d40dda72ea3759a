/*
 * Serializable description of a personal storage space: ids, name, bucket info as a string,
 * status, timestamps kept as strings, and total and remaining volume as longs, all of which
 * toString lists.
 */
package com.selsarix.miitee.data.cloud;

import java.io.Serializable;

public class PersonalSpaceData implements Serializable {
	private static final long serialVersionUID = 1L;
    public String space_id;
    public String space_name;
    public String bucket_info;
    public int status;
    public String create_time;
    public String update_time;
    public long total_volume;//总空间，Byte
    public long remain_volume;//剩余空间，Byte

    @Override
	public String toString() {
		return "PersonalSpaceData{" +
				"space_id='" + space_id +
				", space_name='" + space_name +
				", bucket_info='" + bucket_info +
				", status=" + status +
				", create_time='" + create_time +
				", update_time='" + update_time +
				", total_volume='" + total_volume +
				", remain_volume='" + remain_volume +
				'}';
	}
}
