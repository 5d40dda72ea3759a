/*
 * Serializable page of FileData entries with a total and a hasNext flag; toString shows only the
 * list and the total.
 */
package com.selsarix.miitee.data.cloud;

import java.io.Serializable;
import java.util.List;

public class FileList implements Serializable {
	private static final long serialVersionUID = 1L;
    public List<FileData> list;
	public int total;
	public boolean hasNext;
	
	@Override
	public String toString() {
		return "FileList{" +
				"list=" + list +
				", total=" + total +
				'}';
	}

	public boolean isNetError;

}
