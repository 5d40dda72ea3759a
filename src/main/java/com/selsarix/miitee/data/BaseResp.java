package com.selsarix.miitee.data;

import com.selsarix.mitee.http.data.base.MiteeBaseResp;

/**
 * The cloud-file service's answers, in the app's common envelope.
 */
public class BaseResp<T> extends MiteeBaseResp<T> {
}
