/*
 * Sends a JSON request through the shared Volley queue, first cancelling any pending request with
 * the same tag so only the newest one per tag runs. Results go to the given VolleyInterface
 * through the listeners it creates.
 */
package com.norneren.mt.client;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * 网络访问封装
 */

public class MyRequest {

    /**
     *
     * @param url               请求的URL地址
     * @param jsonRequest       JSONObject格式的参数,可以为Null
     * @param tag               网络请求的标签
     * @param volleyInterface   回调接口
     */

    public static synchronized void requestPost(String url, JSONObject jsonRequest, final String tag, final VolleyInterface volleyInterface) {
        //取消Tag标签为tag的网络访问
        LemiApp.getRequestQueue().cancelAll(tag);

        // With a non-null body this Volley constructor sends POST, otherwise GET.
        JsonObjectRequest mRequest = new JsonObjectRequest(url, jsonRequest, volleyInterface.onSuccessListener(),
                volleyInterface.onErrorListener());

        //设置Tag标签
        mRequest.setTag(tag);

        /**
         * 请求失败时处理
         * 请求超时20秒，失败后重试3次，每次重试的超时时间按2倍递增
         */
        mRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 2.0f));
        // The timeout per attempt grows by the multiplier: 20 s, then 60 s, 180 s and 540 s, for
        // up to four attempts in all.
        LemiApp.getRequestQueue().add(mRequest);
        LemiApp.getRequestQueue().start();
    }
}
