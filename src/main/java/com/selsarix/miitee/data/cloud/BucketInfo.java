/*
 * Serializable description of a storage bucket by name, region and key prefix, with a readable
 * toString for logging.
 */
package com.selsarix.miitee.data.cloud;

import java.io.Serializable;

public class BucketInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String bucket;
	public String region;
	public String prefix;
	
	@Override
	public String toString() {
		return "BucketInfo{" +
				"bucket='" + bucket +
				", prefix='" + prefix +
				", region='" + region +
				'}';
	}
}
