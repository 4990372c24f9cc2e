/*
 * Adapts Volley's success and error callbacks to two abstract methods. Subclasses implement
 * onMySuccess and onMyError, and MyRequest passes the listeners returned here into each request it
 * builds.
 */
package com.norneren.mt.client;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 封装的网络接口
 */

public abstract class VolleyInterface {

    public Response.Listener<JSONObject> mSuccessListener;
    public Response.ErrorListener mErrorListener;

    public VolleyInterface() {

    }

    /**
     * 请求成功监听
     *
     * @return
     */
    public Response.Listener<JSONObject> onSuccessListener() {

        // Each call creates a new listener and overwrites the field, so the field holds the one
        // made for the latest request.
        mSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onMySuccess(response);
            }
        };

        return mSuccessListener;
    }

    /**
     * 请求失败监听
     *
     * @return
     */
    public Response.ErrorListener onErrorListener() {
        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley delivers both callbacks on the main thread by default, so subclasses may
                // update views here.
                onMyError(error);
            }
        };
        return mErrorListener;
    }

    public abstract void onMySuccess(JSONObject response);

    public abstract void onMyError(VolleyError error);
}
