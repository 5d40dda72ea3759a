// Stand-in for Tencent Cloud's COS XML SDK (not served): the status and headers of an answer.
package com.tencent.cos.xml.model;

import java.util.List;
import java.util.Map;

public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public Map<String, List<String>> headers;

    public String printResult() {
        return httpCode + " " + httpMessage;
    }
}
