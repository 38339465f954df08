/*
 * Sends the name/value pairs as a UTF-8 form body in a blocking POST and returns the response body
 * as UTF-8 text only for HTTP 200.
 */
package com.melnetia.utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * 同步表单提交，返回应答内容，失败时返回null
 */
public class HttpByPost {

    public static String httpPost(List<NameValuePair> params, String url) {
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // Each call builds its own client. Any other status, and any exception (which is
            // printed), returns null, so callers cannot tell a failed connection from a bad
            // status. Because the call blocks, it must run off the main thread.
            HttpResponse response = new DefaultHttpClient().execute(post);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
