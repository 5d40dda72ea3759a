/*
 * Serializable per-file record with a file key, a storage key, a duplicate flag and a new key,
 * plus a toString listing all four.
 */
package com.selsarix.miitee.data.cloud;

import java.io.Serializable;

public class FilePreData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String cos_file_key;

	public boolean is_duplicate;

	public String new_file_key;

	public String file_key;
	
	@Override
	public String toString() {
		return "FilePreData{" +
				"file_key='" + file_key +
				", cos_file_key='" + cos_file_key +
				", is_duplicate=" + is_duplicate +
				", new_file_key='" + new_file_key +
				'}';
	}
}
