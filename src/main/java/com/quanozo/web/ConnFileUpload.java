/*
 * Sends a multipart/form-data POST to a URL and passes the response stream to a ConnDataProcessor.
 * The body holds the text fields first, then each file read from disk, with every part separated
 * by the fixed BOUNDARY delimiter. The four-argument formUpload does the work. The five-argument
 * one stores its arguments in fields so that run() can repeat the call on a new thread. A bad URL,
 * a non-200 code and I/O exceptions are reported through doConnErrProcessor, and a processor that
 * also implements HConnDataProcessor is first told whether the response was handled.
 */
package com.quanozo.web;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class ConnFileUpload implements Runnable {
    // 换行符
    private static final String NEWLINE = "\r\n";

    // 前缀
    private static final String PREFIX = "--";

    // 定义数据分隔线
    private static final String BOUNDARY = "----------HV2ymHFg03ehbqgZCaKO6jyH";

    /**
     * These are set by the five-argument formUpload so that run() has the arguments when it
     * executes on another thread.
     */
    private Map<String, String> textMap;
    private Map<String, String> fileMap;
    private ConnDataProcessor connDataProcessor;
    private String urlStr;

    public void formUpload(String urlStr, Map<String, String> textMap, Map<String, String> fileMap, ConnDataProcessor connDataProcessor) {
        this.urlStr = urlStr;
        this.connDataProcessor = connDataProcessor;
        // The body opens with the delimiter "--" plus BOUNDARY. Each part then ends with
        // another delimiter so that the next part can follow.
        final StringBuffer strBuf = new StringBuffer(PREFIX + BOUNDARY);
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException malE) {
            malE.printStackTrace();
            connDataProcessor.doConnErrProcessor(malE);
            return;
        }

        // over becomes true only after doConnDataProcessor returns normally. err is set by a
        // non-200 code or an exception. The finally block reports both.
        boolean over = false;
        Exception err = null;

        HttpURLConnection conn = null;
        InputStream is = null;
        try{
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);      // 打开输出
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // 设置请求方式
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

            // 建立输出流，写数据
            OutputStream out = conn.getOutputStream();

            // 遍历文本Map
            for (String key : textMap.keySet()){
                strBuf.append(NEWLINE);
                strBuf.append("Content-Disposition: form-data; name=\"");
                strBuf.append(key + "\"");
                strBuf.append(NEWLINE);
                strBuf.append(NEWLINE);
                strBuf.append(textMap.get(key));
                strBuf.append(NEWLINE);
                strBuf.append(PREFIX);
                strBuf.append(BOUNDARY);
            }

            // All text parts go out in one write. For example, field a=1 gives
            // "--B\r\nContent-Disposition: form-data; name="a"\r\n\r\n1\r\n--B". Each file part
            // then starts with CRLF after that delimiter.
            out.write(strBuf.toString().getBytes("UTF-8"));

            // 遍历文件Map
            for (String key : fileMap.keySet()){
                StringBuffer fileBuffer = new StringBuffer();
                fileBuffer.append(NEWLINE);
                fileBuffer.append("Content-Disposition:form-data; name=\"");
                fileBuffer.append(key + "\"; ");
                fileBuffer.append("filename=\"");
                fileBuffer.append(fileMap.get(key) + "\"");
                fileBuffer.append(NEWLINE);
                fileBuffer.append("Content-Type:multipart/form-data");
                fileBuffer.append(NEWLINE + NEWLINE);
                out.write(fileBuffer.toString().getBytes("utf-8"));

                // The map value is both the local path that is read and the filename sent in the
                // part header. The whole file is held in one array sized by the file length cast
                // to int.
                File f = new File(fileMap.get(key));
                DataInputStream dis = new DataInputStream(new FileInputStream(f));
                byte[] buf = new byte[(int) f.length()];
                dis.readFully(buf);
                out.write(buf);
                dis.close();
                // This closes the file's content with CRLF and a delimiter, so another part or the
                // end marker can follow.
                out.write((NEWLINE + PREFIX + BOUNDARY).getBytes("utf-8"));
            }

            // 数据结束标志
            out.write((PREFIX + NEWLINE).getBytes("UTF-8"));

            out.flush();
            out.close();

            // The request is sent when the response code is read. Any code other than 200,
            // including other 2xx codes, sets err and returns, but the finally block still runs
            // with over still false.
            int code =conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK){
                err = new Exception("CODE=" + code);
                return;
            }
            is = conn.getInputStream();
            this.connDataProcessor.doConnDataProcessor(is);
            over = true;

        }catch (Exception e) {
            e.printStackTrace();
            err = e;
        }finally {
            if (conn != null) conn.disconnect();
            if (is != null) {
                try {
                    is.close();
                } catch (Exception delE) {
                    delE.printStackTrace();
                }
            }
            // On every path that reaches the try block, the end callback runs before the error
            // callback. A malformed URL returns earlier and only gets the error callback.
            if (connDataProcessor instanceof HConnDataProcessor) ((HConnDataProcessor)connDataProcessor).doConnOverProcessor(over);
            if (err != null) this.connDataProcessor.doConnErrProcessor(err);
        }
    }

    // doAsyn 为 true 时在新线程中上传，否则在当前线程上传
    public void formUpload(String urlStr, boolean doAsyn, Map<String, String> textMap, Map<String, String> fileMap, ConnDataProcessor connDataProcessor) {
        this.urlStr = urlStr;
        this.connDataProcessor = connDataProcessor;
        this.textMap = textMap;
        this.fileMap = fileMap;
        // In asynchronous mode the call returns at once and the new thread reads the stored fields
        // through run().
        if (doAsyn) new Thread(this).start();
        else formUpload(urlStr, textMap, fileMap, connDataProcessor);
    }

    @Override
    public void run() {
        formUpload(urlStr, textMap, fileMap, connDataProcessor);
    }

    /**
     * Reads the stream in 1 KB chunks until end of stream, then decodes all bytes with the given
     * encoding. A null stream gives "", and so does any IOException, including an unsupported
     * encoding name.
     */
    private static String changeInputStream(InputStream is, String encoding) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int len = 0;
        String result = "";
        if (is != null){
            try {
                while ((len = is.read(bytes)) != -1)
                {bo.write(bytes, 0, len);}
                result = new String(bo.toByteArray(), encoding);
            } catch (IOException iOE) {
                return "";
            }
        }
        return result;
    }
}
