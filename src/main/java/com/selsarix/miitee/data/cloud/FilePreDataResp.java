/*
 * Serializable response envelope holding an int code, a message and a list of FilePreData, with a
 * toString that prints all three.
 */
package com.selsarix.miitee.data.cloud;

import java.io.Serializable;
import java.util.List;

public class FilePreDataResp implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public String msg;
	public List<FilePreData> data;
	
	@Override
	public String toString() {
		return "FilePreDataResp{" +
				"code=" + code +
				", msg='" + msg +
				", data=" + data +
				'}';
	}


}
