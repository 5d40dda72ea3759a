// Stand-in for Tencent Cloud's COS XML SDK (not served). Objects live in the object store of the
// backend stand-in: PUT, GET, HEAD and DELETE {endpoint}/cos/{bucket}/{key}. The endpoint is the
// system property cos.endpoint, read on each request (default http://127.0.0.1:8080). Requests and
// presigned URLs carry a signature made from the provider's credentials.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.PresignedUrlRequest;
import com.tencent.cos.xml.model.object.GetObjectRequest;
import com.tencent.cos.xml.model.object.GetObjectResult;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CosXmlService {
    /** Told how many bytes have moved; returning false stops the transfer. */
    public interface Progress {
        boolean onProgress(long complete, long target);
    }

    private static final Pattern ERROR_CODE = Pattern.compile("<Code>([^<]*)</Code>");
    private final CosXmlServiceConfig config;
    private final QCloudCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    public static String endpoint() {
        return System.getProperty("cos.endpoint", "http://127.0.0.1:8080");
    }

    public GetObjectResult getObject(GetObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        GetObjectResult result = new GetObjectResult();
        execute("GET", request, null, request.getDownloadFile(), null, result);
        return result;
    }

    public String getPresignedURL(CosXmlRequest request) throws CosXmlClientException {
        String method = "GET";
        Set<String> signed = Collections.emptySet();
        if (request instanceof PresignedUrlRequest) {
            method = ((PresignedUrlRequest) request).getRequestMethod();
            signed = ((PresignedUrlRequest) request).getSignParams();
        }
        String query = query(request.getQueryParameters());
        return objectUrl(request) + "?" + sign(method, request, signed) + (query.isEmpty() ? "" : "&" + query);
    }

    /**
     * Sends one request for the object: the body of upload, if given, goes out; the answer's body is
     * written to download, if given. Returns the bytes moved either way.
     */
    public long execute(String method, CosXmlRequest request, File upload, File download, Progress progress,
                        CosXmlResult result) throws CosXmlClientException, CosXmlServiceException {
        String query = query(request.getQueryParameters());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(objectUrl(request) + (query.isEmpty() ? "" : "?" + query)).openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Authorization", sign(method, request, request.getQueryParameters().keySet()));
            for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            long moved = 0;
            if (upload != null) {
                long length = upload.length();
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(length);
                try (InputStream in = new FileInputStream(upload); OutputStream out = conn.getOutputStream()) {
                    moved = copy(in, out, length, progress, conn);
                }
            }
            int code = conn.getResponseCode();
            result.httpCode = code;
            result.httpMessage = conn.getResponseMessage();
            // Header names in lower case, as HTTP/2 and OkHttp give them.
            result.headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    result.headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue());
                }
            }
            if (code >= 300) {
                InputStream err = conn.getErrorStream();
                String body = err == null ? "" : new String(readAll(err), StandardCharsets.UTF_8);
                Matcher m = ERROR_CODE.matcher(body);
                throw new CosXmlServiceException(code, m.find() ? m.group(1) : result.httpMessage, body);
            }
            if (download != null) {
                File dir = download.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    throw new CosXmlClientException("cannot create " + dir);
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(download)) {
                    moved = copy(in, out, conn.getContentLengthLong(), progress, conn);
                }
            }
            return moved;
        } catch (IOException e) {
            throw new CosXmlClientException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static long copy(InputStream in, OutputStream out, long target, Progress progress,
                             HttpURLConnection conn) throws IOException, CosXmlClientException {
        byte[] buffer = new byte[64 * 1024];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            // The last count is told by the task once the store has answered.
            if (progress != null && done < target && !progress.onProgress(done, target)) {
                conn.disconnect();
                throw new CosXmlClientException("transfer stopped");
            }
        }
        return done;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String objectUrl(CosXmlRequest request) {
        StringBuilder url = new StringBuilder(endpoint()).append("/cos/").append(encode(request.getBucket()));
        for (String segment : request.getCosPath().split("/")) {
            if (!segment.isEmpty()) {
                url.append('/').append(encode(segment));
            }
        }
        return url.toString();
    }

    private static String query(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        return query.toString();
    }

    /** q-signature = HMAC-SHA1 of the key time and the method, path and signed parameters. */
    private String sign(String method, CosXmlRequest request, Set<String> signedParams) throws CosXmlClientException {
        QCloudCredentials credentials;
        try {
            credentials = credentialProvider.getCredentials();
        } catch (QCloudClientException e) {
            throw new CosXmlClientException(e);
        }
        if (credentials.getSecretKey() == null || credentials.getSecretKey().isEmpty()) {
            throw new CosXmlClientException("no secret key");
        }
        long now = System.currentTimeMillis() / 1000;
        String keyTime = now + ";" + (now + 3600);
        Map<String, String> params = new TreeMap<>();
        for (String name : signedParams) {
            String value = request.getQueryParameters().get(name);
            params.put(name.toLowerCase(), value == null ? "" : value);
        }
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            pairs.add(encode(param.getKey()) + "=" + encode(param.getValue()));
        }
        String path = "/" + request.getBucket() + "/" + request.getCosPath().replaceFirst("^/", "");
        // Unlike the COS scheme, which first turns the key time into a sign key with HMAC-SHA1 and
        // then signs a SHA1 of the method, path, parameters and headers, this string is signed
        // once with the secret key itself; headers are never signed, and the path starts with the
        // bucket.
        String toSign = keyTime + "\n" + method.toLowerCase() + "\n" + path + "\n" + String.join("&", pairs) + "\n";
        // The SDK's authorization string also carries q-key-time and q-header-list, but this stub
        // leaves both out.
        String sign = "q-sign-algorithm=sha1&q-ak=" + encode(credentials.getSecretId()) + "&q-sign-time=" + encode(keyTime)
                + "&q-url-param-list=" + encode(String.join(";", params.keySet()))
                + "&q-signature=" + hmacSha1(credentials.getSecretKey(), toSign);
        if (credentials instanceof SessionQCloudCredentials && ((SessionQCloudCredentials) credentials).getToken() != null) {
            sign += "&x-cos-security-token=" + encode(((SessionQCloudCredentials) credentials).getToken());
        }
        return sign;
    }

    private static String hmacSha1(String key, String text) throws CosXmlClientException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new CosXmlClientException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
