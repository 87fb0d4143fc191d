/*
 * Blocking HTTP helpers that return a response body as a String. post sends a JSONObject as a
 * UTF-8 JSON body through a fresh Apache DefaultHttpClient and returns the body or null. get reads
 * a URL with HttpURLConnection and returns the joined lines or an empty string. Both log the URL
 * through errorlog and swallow their failures, so callers see only the returned value; both block
 * the calling thread, so they must not run on Android's main thread.
 */
package com.calnotix.ocr.utils;

import android.net.ParseException;
import android.util.Log;

import com.calnotix.ocr.common.errorlog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetWork
{
    /**
     * Returns null when the response has no entity or when a throwable is caught. The status line
     * is printed but not checked, so a body from an error response is returned like any other.
     */
    public static String post(String strUrl, JSONObject jsonObject)
    {
        BasicHttpParams basichttpparams = new BasicHttpParams();
        // Five minutes each for connecting and for waiting on data.
        HttpConnectionParams.setConnectionTimeout(basichttpparams, 300000);
        HttpConnectionParams.setSoTimeout(basichttpparams, 300000);
        // A new client is made for each call and shut down at the end, so no connection is reused
        // between posts.
        HttpClient httpclient = new DefaultHttpClient(basichttpparams);
        HttpPost httppost = new HttpPost(strUrl);
        errorlog.writelog("NetWork-----post()-----url=" + strUrl);
        // only the parameter names are logged, the values may hold passwords
        errorlog.writelog("NetWork-----post()-----params=" + jsonObject.names());
        String responseText = null;
        try
        {
            // The body is jsonObject.toString(), encoded as UTF-8 and sent with a JSON content
            // type.
            StringEntity stringentity = new StringEntity(jsonObject.toString(), "utf-8");
            stringentity.setContentEncoding("UTF-8");
            stringentity.setContentType("application/json");
            httppost.setEntity(stringentity);
            HttpResponse httpresponse = httpclient.execute(httppost);
            long contentLength = 0L;
            HttpEntity httpentity = httpresponse.getEntity();
            if (httpentity != null)
            {
                // May be negative when the server sends no length; the value is only printed.
                contentLength = httpentity.getContentLength();
                responseText = EntityUtils.toString(httpentity, "UTF-8");
                // Releases the entity's stream once it has been read fully into responseText.
                httpentity.consumeContent();
            }
            // Prints the request URL, status line, length and full body to standard output.
            System.out.println("请求地址: " + httppost.getURI());
            System.out.println("响应状态: " + httpresponse.getStatusLine());
            System.out.println("响应长度: " + contentLength);
            System.out.println("响应内容: " + responseText);
        }
        catch (UnsupportedEncodingException unsupportedencodingexception)
        {
            System.out.println("UnsupportedEncodingException!!" + unsupportedencodingexception);
        }
        catch (ClientProtocolException clientprotocolexception)
        {
            System.out.println("ClientProtocolException!!" + clientprotocolexception);
        }
        catch (ParseException parseexception)
        {
            System.out.println("ParseException!!" + parseexception);
        }
        catch (IOException ioexception)
        {
            System.out.println("IOException!!" + ioexception);
        }
        catch (Exception exception)
        {
            System.out.println("Exception!!" + exception);
        }
        catch (Throwable throwable)
        {
        }
        // Reached after every outcome, including caught throwables, so the client is shut down
        // whatever happened.
        httpclient.getConnectionManager().shutdown();
        return responseText;
    }

    /**
     * Returns "" rather than null on failure, unlike post, and an empty body gives the same "".
     */
    public static String get(String strUrl)
    {
        String result = "";
        try
        {
            java.net.URL url = new URL(strUrl);
            errorlog.writelog("NetWork-----get()-----url=" + strUrl);
            HttpURLConnection httpurlconnection = (HttpURLConnection)url.openConnection();
            httpurlconnection.setRequestMethod("GET");
            // Throws for HTTP error statuses such as 404; the outer catch logs the exception and
            // the method returns "".
            InputStream inputstream = httpurlconnection.getInputStream();
            BufferedReader bufferedreader = null;
            try {
                if (inputstream != null)
                {
                    // Uses the platform default charset, which is UTF-8 on Android.
                    bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
                }
                StringBuilder stringbuilder = new StringBuilder();
                do
                {
                    // readLine drops line terminators and nothing is added between lines, so
                    // "a\nb" comes back as "ab".
                    String line = bufferedreader.readLine();
                    if (line == null)
                    {
                        break;
                    }
                    stringbuilder.append(line);
                } while (true);
                // Set only after the whole body has been read, so a read failure partway leaves
                // result as "".
                result = stringbuilder.toString();
            }
            catch (IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            finally{
                // Closing the reader also closes the InputStreamReader and the stream beneath it.
                if (bufferedreader != null)
                {
                    try
                    {
                        bufferedreader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (inputstream != null)
                {
                    try
                    {
                        inputstream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception exception)
        {
            Log.d("get", strUrl + exception.toString());
        }
        return result;
    }

}
