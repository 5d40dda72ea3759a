// Stand-in for Tencent Cloud's COS XML SDK (not served): the answer to a GetObjectRequest.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class GetObjectResult extends CosXmlResult {
}
