/*
 * Sends blocking HTTP requests, each with its own new DefaultHttpClient, and returns the response
 * body decoded as UTF-8, or null when no body was read. The GET helper keeps the body whatever the
 * status and logs the URL, status, length and content. The POST helper sends a URL-encoded form:
 * fixed login fields and the phone, then two more fields chosen by the func keyword. It keeps the
 * body only on status 200. Both shut down the client's connection manager before returning, and
 * exceptions are only passed to LogUtil, so callers get null instead.
 */
package com.norneren.client.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
    //get请求
    public static String sendGetRequest(String url){
        // Stays 0 when there is no entity; getContentLength can also report a negative value when
        // the length is unknown.
        long responseLength=0;
        String result=null;
        HttpClient hc=new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response=hc.execute(httpGet);
            HttpEntity entity=response.getEntity();
            if(entity!=null){
                responseLength=entity.getContentLength();
                // Reading the whole entity consumes its stream, so it must happen before the
                // connection manager is shut down in finally.
                result= EntityUtils.toString(entity,"UTF-8");
            }

            // These go through LogUtil.d(tag, msg), which writes only when its DEBUG flag is set.
            LogUtil.d("msg", "请求地址: "+httpGet.getURI());
            LogUtil.d("msg", "响应状态: "+response.getStatusLine());
            LogUtil.d("msg", "响应长度: "+responseLength);
            LogUtil.d("msg", "响应内容: "+result);
        } catch (ClientProtocolException e){LogUtil.d("mx", e);
        } catch (ParseException e) {LogUtil.d("mx",e);
        } catch (IOException e) {LogUtil.d("mx",e);
        }finally{
            // Runs on every path; each call builds its own client, so no connections or state
            // carry over between requests.
            hc.getConnectionManager().shutdown();
            // any other failure is swallowed as well
            return result;
        }
    }
    //post请求
    public static String sendPostRequest(String url,String func,String telphone,String str1,String str2){
        String result=null;
        HttpClient hc= new DefaultHttpClient();
        HttpPost httpPost=new HttpPost(url);
        // Asks the server to close the connection after this response, which fits a client that is
        // discarded right after.
        httpPost.setHeader("Connection", "close");
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        // Every form starts with login, password and phone; func-specific fields follow, and an
        // unknown func sends only these three.
        params.add(new BasicNameValuePair("login", "YOUR_LOGIN"));
        params.add(new BasicNameValuePair("password", "YOUR_PASSWORD"));
        params.add(new BasicNameValuePair("phone", telphone));

        // func is trimmed before comparing, so " notice " matches; a null func throws
        // NullPointerException here, outside the try, so it reaches the caller.
        if("notice".equals(func.trim())){
            params.add(new BasicNameValuePair("startdate", str1));
            params.add(new BasicNameValuePair("enddate", str2));
        }

        // homework sends the same startdate/enddate pair as notice.
        if("homework".equals(func.trim())){
            params.add(new BasicNameValuePair("startdate",str1));
            params.add(new BasicNameValuePair("enddate", str2));
        }

        // Argument order is swapped against field order here: for grade, str1 becomes type and
        // str2 becomes subject.
        if("grade".equals(func.trim())){
            params.add(new BasicNameValuePair("subject", str2));
            params.add(new BasicNameValuePair("type", str1));
        }

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            HttpResponse r=hc.execute(httpPost);
            // Any other status leaves result null without reading the body.
            if(r.getStatusLine().getStatusCode()==200){
                HttpEntity entity=r.getEntity();
                if(entity!=null){
                    long responseLength=entity.getContentLength();
                    result=EntityUtils.toString(entity, "UTF-8");
                }
            }
        }catch (UnsupportedEncodingException e) {LogUtil.d("mx",e);
        }catch (ClientProtocolException e) {LogUtil.d("mx",e);
        }catch (ParseException e) {LogUtil.d("mx",e);
        }catch (IOException e) {
            LogUtil.d("mx",e);
        }finally{
            hc.getConnectionManager().shutdown();
            // any other failure is swallowed as well
            return result;
        }
    }
}
