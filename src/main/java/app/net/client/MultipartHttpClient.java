/*
 * Sends text fields and files to a URL as one multipart/form-data POST over HttpURLConnection.
 * Callers get the shared object from getInstance(). postMultipart writes each text part, then each
 * file part, then the closing boundary, and only then reads the response, which is returned with
 * its lines joined, or "" on any failure. All requests from one instance use the same boundary and
 * header settings from its fields.
 */
package app.net.client;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/*
 * 用httpUrlConnection 来实现文件上传
 */
public class MultipartHttpClient {

    /**
     * Created lazily; getInstance checks it twice, outside and then inside the class lock, so only
     * the first callers pay for synchronization.
     */
    public static MultipartHttpClient instance = null;

    /**
     * Generated once per instance, so every request through the shared instance uses the same
     * boundary; part content must not contain this string.
     */
    public String boundary = UUID.randomUUID().toString();  //定义数据分割线
    public String prefix = "--";
    public String newline = "\r\n";

    public String contentType = "multipart/form-data";

    public String charset = "UTF-8";


    public MultipartHttpClient() {
    }

    /**
     * Passes every check to HttpsURLConnection's default verifier, so it accepts exactly the hosts
     * that verifier accepts.
     */
    public class AcceptAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String paramAnonymousString, SSLSession paramAnonymousSSLSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier()
                    .verify(paramAnonymousString, paramAnonymousSSLSession);
        }
    }

    public static MultipartHttpClient getInstance() {
        if (instance == null) {
            synchronized (MultipartHttpClient.class) {
                if (instance == null) {
                    instance = new MultipartHttpClient();
                }
            }
        }
        return instance;
    }


    /**
     * 上传数据到服务器
     *
     * @param urlStr       服务器地址
     * @param textMap      文本参数集合 key-value
     * @param fileMap      文件参数集合 key-value
     * @return 服务器上传成功后的响应数据，失败时为空字符串
     */
    public String postMultipart(String urlStr, Map<String, String> textMap,
                                Map<String, File> fileMap) {

        // Stays "" unless the request and response read both complete, so any exception, including
        // an HTTP error status, returns "".
        String res = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(8000);  // 读取最长时间8s
            conn.setConnectTimeout(5000);  // 连接最长时间5s
            conn.setDoInput(true);  // 允许输入
            conn.setDoOutput(true);  // 允许输出
            conn.setUseCaches(false);   // 不允许使用缓存
            conn.setRequestMethod("POST");  // 请求方式
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", this.charset);
            conn.setRequestProperty("Content-Type", this.contentType + ";boundary=" + this.boundary); // 多文件 ， 上传

            //第一部分
            //传入参数
            StringBuilder textSb = new StringBuilder();
            // textMap is read without a null check, unlike fileMap, so a null textMap throws and
            // the method returns "". Each entry becomes a text/plain part: boundary line, headers,
            // blank line, value, CRLF.
            for (Map.Entry<String, String> entry : textMap.entrySet()) {
                textSb.append(prefix).append(this.boundary).append(newline);
                textSb.append("Content-Disposition: form-data; name=\""
                                + entry.getKey() + "\"" + newline);
                textSb.append("Content-Type: text/plain; charset="
                                + this.charset + newline);
                textSb.append("Content-Transfer-Encoding: 8bit" + newline);
                textSb.append(newline);
                textSb.append(entry.getValue());
                textSb.append(newline);
            }
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            // The bytes come from the platform default charset, not the charset field, even though
            // the part headers declare that charset.
            outStream.write(textSb.toString().getBytes());

            //第二部分
            //字节输出 获取字节数组
            if (fileMap != null) {
                // Null file values are skipped; every file part uses the field name "file", with
                // the map key as its filename.
                for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                    if (entry != null && entry.getValue() != null) {

                        StringBuilder fileSb = new StringBuilder();
                        fileSb.append(prefix)
                                .append(this.boundary)
                                .append(newline)
                                .append("Content-Disposition: form-data; name=\"file\"; filename=\"" +
                                        entry.getKey() + "\"" + newline)
                                .append("Content-Type: application/octet-stream; charset="
                                        + this.charset + newline)
                                .append(newline);
                        outStream.write(fileSb.toString().getBytes());
                        // Copied in 1 KB chunks; the finally closes the file even when a write to
                        // the connection fails.
                        InputStream inputStream = new FileInputStream(entry.getValue());
                        try {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                        } finally {
                            inputStream.close();
                        }
                        // CRLF ends the file content so the next boundary line starts on its own
                        // line.
                        outStream.write(newline.getBytes());
                    }
                }
            }


            // 结束分割线，必须在读取响应之前写入
            outStream.write((prefix + this.boundary + prefix + newline).getBytes());

            //读取返回数据
            int responseCode = conn.getResponseCode();
            // getInputStream throws IOException for error statuses such as 4xx and 5xx, which the
            // catch turns into an empty result.
            InputStream inputStream = conn.getInputStream();  // 输入流获取状态
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = null;
            String result = ""; // 服务器返回信息
            // Lines are joined with no separator, so line breaks in the response body are lost.
            while ((line = reader.readLine()) != null) {
                result += line;
            }


            if (responseCode == HttpURLConnection.HTTP_OK) {
                int ch;
                StringBuilder sb = new StringBuilder();
                while ((ch = inputStream.read()) != -1) {
                    sb.append((char) ch);
                }
            }

            reader.close();
            inputStreamReader.close();
            inputStream.close();

            outStream.flush();
            outStream.close();
            conn.disconnect();
            res = result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the connection on every path, including when an exception skipped the
            // disconnect above.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return res;
    }
}
