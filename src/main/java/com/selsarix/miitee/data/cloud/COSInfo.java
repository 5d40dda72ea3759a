/*
 * Serializable set of temporary storage credentials with an expiration and a server timestamp;
 * toString renders every field as JSON through fastjson.
 */
package com.selsarix.miitee.data.cloud;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class COSInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String tmp_secret_id;
	public String tmp_secret_key;
	public String session_token;
	public long expiration;
	public long server_ts;

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
