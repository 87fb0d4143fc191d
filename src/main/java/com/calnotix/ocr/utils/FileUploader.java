/*
 * Sends one file plus string form fields to a URL as a multipart/form-data POST over
 * HttpURLConnection, and reports progress, the success body or a failure code to a caller-supplied
 * listener. The request is built only when params has a non-empty user_id and is sent only when
 * inputFile is non-null. The connection is kept in a static field so disconnect can abort the
 * upload opened most recently. Any exception on the way, including one thrown by a listener
 * callback, ends in onFail with code 999.
 */
package com.calnotix.ocr.utils;

import android.util.Log;

import com.calnotix.ocr.common.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class FileUploader {
    /**
     * Every upload call overwrites this, so with overlapping uploads disconnect reaches only the
     * last connection opened.
     */
    public  static  HttpURLConnection conn;
    public static  boolean isup;
    private static final String CHARSET = "utf-8"; // 设置编码

    /**
     * Each part starts with "--" + boundary + CRLF, and the body ends with "--" + boundary + "--"
     * + CRLF.
     */
    private static final String PREFIX = "--", LINE_END = "\r\n";

    private static TrustManager myX509TrustManager = new X509TrustManager() {// 证书信任管理器

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }
    };


    /**
     * android上传文件到服务器
     *
     * @param requestUrl      请求的rul
     * @param inputFile       要上传的文件
     * @param params          请求参数 key为参数名   value为参数值
     * @param listener       上传结果的回调函数
     */

    public static void upload(String requestUrl, File inputFile, Map<String, String> params, FileUploadListener listener) {
        // 缺少user_id参数时不上传
        if (params == null || !params.containsKey("user_id") || utils.stringIsNullOrEmpty(params.get("user_id"))) {
            // The early return calls no listener method, so the caller gets neither onFinish nor
            // onFail.
            return;
        }
        // A random UUID makes it unlikely that a field value or the file bytes contain the
        // delimiter line.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        try {
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(Read_OUT);

            conn.setRequestMethod("POST"); // 请求方式
            conn.setRequestProperty("Charset", CHARSET); // 设置编码
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

            conn.setDoInput(true); // 允许输入流
            conn.setDoOutput(true); // 允许输出流
            // Streaming sends the body in chunks instead of buffering it all in memory. A chunk
            // length of 0 selects the default chunk size. This must be set before getOutputStream
            // is called.
            conn.setChunkedStreamingMode(0);
            conn.setUseCaches(false); // 不允许使用缓存

            // With a null file nothing is written, no response is read and the listener is never
            // called.
            if (inputFile != null) {
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                StringBuffer sb = new StringBuffer();
                // This CRLF before the first delimiter falls in the multipart preamble, which
                // receivers ignore.
                sb.append(LINE_END);

                if (params != null) {
                    for (Map.Entry<String, String> v : params.entrySet()) {
                        // 参数头设置
                        sb.append(PREFIX);
                        sb.append(BOUNDARY);
                        sb.append(LINE_END);
                        // Each map entry becomes one text part: delimiter, three header lines, a
                        // blank line, the value, then CRLF. For user_id=42 the part body is "42".
                        sb.append("Content-Disposition: form-data; name=\"" + v.getKey() + "\""+LINE_END);
                        sb.append("Content-Type: text/plain; charset=utf-8"+LINE_END);
                        sb.append("Content-Transfer-Encoding: 8bit"+LINE_END);
                        // 消息正文
                        sb.append(LINE_END);
                        sb.append(v.getValue());
                        sb.append(LINE_END);

                    }
                }

                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名的
                 * 比如:abc.png
                 */
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + inputFile.getName() + "\""
                        + LINE_END);
                // The file part is labelled as a zip archive whatever the file actually contains.
                sb.append("Content-Type: application/x-zip-compressed; charset=utf-8"+LINE_END);
                sb.append( LINE_END);
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                dos.write(sb.toString().getBytes());
                try (InputStream is = new FileInputStream(inputFile)) {
                    byte[] bytes = new byte[1024];
                    int len = 0;
                    long total = inputFile.length();
                    Log.d("cky", "total=" + total);
                    long totalNum = 0;
                    while ((len = is.read(bytes)) != -1) {
                        totalNum += len;
                        dos.write(bytes, 0, len);
                        // The fraction is bytes sent over File.length(). After the first 1024-byte
                        // chunk of a 4096-byte file it is 0.25. An empty file never enters the
                        // loop, so no division by zero occurs. The listener must be non-null.
                        listener.onProgress(totalNum, totalNum * 1.0 / total);
                    }
                }
                // The CRLF ends the file data. The closing delimiter then carries a trailing "--".
                dos.write(LINE_END.getBytes());

                dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
                dos.flush();
                /**
                 * 获取响应码 200=成功 当响应成功，获取响应的流
                 */
                int res = conn.getResponseCode();
                Log.d("code", res + "");
                // Only 200 counts as success. Any other status, 201 included, goes to onFail with
                // an empty message.
                if (res == 200) {
                    // 服务器返回正确结果
                    sb.setLength(0);
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        String readLine;
                        // readLine strips line terminators, so a multi-line response reaches
                        // onFinish with its lines joined.
                        while ((readLine = br.readLine()) != null) {
                            sb.append(readLine);
                        }
                    }
                    listener.onFinish(res, sb.toString(),conn.getHeaderFields());
                } else {
                    Log.d("Header:", "" + conn.getHeaderFields());
                    listener.onFail(res, "");
                }
            }
        } catch (Exception e) {
            Log.d("uploadfile", "Exception="+e.toString());
            // 999 marks an exception rather than an HTTP status. It covers a bad URL, I/O errors,
            // timeouts and exceptions from onProgress or onFinish.
            listener.onFail(999, e.toString());

        }
    }

    // 定义一个链接超时的时间 这里为5分钟 即 5 * 60 * 1000
    private static final int TIME_OUT = 300000;
    // 定义读取结果超时时间 这里是10分钟 即 10 * 60 * 1000
    private static final int Read_OUT = 600000;

    /**
     * If no upload has run yet, conn is null; the NullPointerException is caught and only logged.
     */
    public static void disconnect(){
    try{
                    isup=false;
                    conn.disconnect();
    }catch (Exception e){
        Log.d("dissupconn","dissupconnERROR="+e.toString());
    }
    }


    /**
     * onProgress may fire many times, followed by onFinish or onFail.
     */
    public interface FileUploadListener {
        void onProgress(long totalNumber, double percent);

        /**
         * head_field is the response header map from getHeaderFields.
         */
        void onFinish(int resCode, String content, Map<String, List<String>> head_field);

        /**
         * responsecode is the HTTP status or 999. message is empty for HTTP failures and holds the
         * exception text for 999.
         */
        void onFail(int responsecode, String message);
    }


}
