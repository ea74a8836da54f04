/*
 * Sends HTTP GET, POST, SOAP-envelope and multipart file-upload requests and hands each response
 * stream to a ConnDataProcessor callback, or hands it any exception instead. The public get and
 * post methods store the URL, body bytes, callback and a type code in instance fields. They then
 * either call httpConn on the calling thread or start a new Thread on this object, whose run()
 * dispatches on type. Every call overwrites those fields, so an instance carries one request at a
 * time. formUpload builds and sends its multipart body itself, synchronously on the caller's
 * thread.
 */
package com.quanozo.web;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Conn implements Runnable{
	private static final int WAIT_DIALOG_ID=0;
	/**
	 * Connect timeout in milliseconds, shared by every instance; soapPost and httpConn apply it,
	 * while formUpload sets none.
	 */
	public static int timeOut=5000;
	private static final String DEBUG_TAG=null;
	/**
	 * Chooses the branch in run(): 0 runs GET and 1 runs POST through httpConn, and 2 runs
	 * soapPost; get sets 0 and post sets 1.
	 */
	public int type;
	/**
	 * These values pick the Content-Type in httpConn; any other value, such as the 0 passed by
	 * get(int,...), sends no Content-Type at all.
	 */
	public static final int POST_BY_FORM=100;
	public static final int POST_BY_JSON=101;
	public static final int POST_BY_TXT=102;
	/**
	 * Only post(int,...) changes this, and get does not reset it, so a threaded get after a JSON
	 * post calls httpConn(false, POST_BY_JSON) and sends the JSON Content-Type.
	 */
	private int postType=POST_BY_TXT;
	private String data;	//通过Post方法传来的UTF-8字符串数据
	private ConnDataProcessor connDataProcessor;
	/**
	 * Request body bytes; null means httpConn writes no body and sets no Content-Length.
	 */
	private byte[] buffer;
	private Activity activity;
	private String urlStr;
	private HashMap<String, String> headers;
	/**
	 * Holds the response's header fields, captured after a successful httpConn or formUpload; it
	 * stays null until one succeeds.
	 */
	private Map<String,List<String>> requestHeaderFields;
	private static final String BOUNDARY = "----------"+"HV2ymHFg03ehbqgZCaKO6jyH";  
	/**
	 * These headers are applied after the defaults, and setRequestProperty replaces an existing
	 * value, so a Content-Type here overrides the one chosen by postType.
	 */
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}
	public Map<String, List<String>> getRequestHeaderFields() {
		return requestHeaderFields;
	}
	/**
	 * 根据type执行Get、Post或SOAP请求，结束后短暂休眠
	 */
	@Override
	public void run() {
		if(type==0){	//Get方法
			httpConn(false,postType);
		}else if(type==1){	//Post方法
			httpConn(true,postType);
			} else if(type==2){
				soapPost();
			}
		// The pause begins only after the callbacks have returned, so it delays just the end of
		// the worker thread; an interruption is printed and ignored.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Wraps the raw data string in a SOAP 1.1 envelope and posts it, because setDoOutput(true)
	 * makes HttpURLConnection use POST; a null data becomes the literal text "null" inside
	 * soap:Body.
	 */
	private void soapPost(){
		String postStr="";
		postStr+="<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+"<soap:Body>"+data+"</soap:Body> </soap:Envelope>";
		byte[] outBuffer=null;
		HttpURLConnection httpConn=null;
		DataOutputStream out=null;
		InputStream in=null;
		URL url=null;
		try {
			url=new URL(urlStr);
		} catch (MalformedURLException e1) {
			connDataProcessor.doConnErrProcessor(e1);
		}
		if(url==null){
			NullPointerException e=new NullPointerException("url==null");
			Log.e(DEBUG_TAG,e.getMessage());
			connDataProcessor.doConnErrProcessor(e);
		}else{
			try {
				outBuffer = postStr.getBytes("utf-8");		
				httpConn = (HttpURLConnection) url.openConnection();  
				httpConn.setConnectTimeout(timeOut);
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setRequestProperty("Charset", "utf-8"); 
				httpConn.setRequestProperty("Content-Length", outBuffer.length+"");
				httpConn.setRequestProperty("SOAPAction", "http://tempuri.org/selectAllStudentInfor");
				httpConn.setRequestProperty("Content-Length", outBuffer.length+"");
				// Caller headers go last, so they replace the Charset, Content-Length and
				// SOAPAction values set just above.
				if(headers!=null){
					Set<String> keys=headers.keySet();
					for(String key:keys){
						String value=headers.get(key);
						httpConn.setRequestProperty(key, value);
					}
				}
				// getInputStream below throws for 4xx and 5xx statuses, so those responses reach
				// doConnErrProcessor instead of the data callback.
				out = new DataOutputStream(httpConn.getOutputStream ()); 
				out.write(outBuffer);  
				out.flush ();  
				out.close (); 
				in = httpConn.getInputStream(); 
				// The finally block closes the stream once this returns, so the processor must
				// read everything it needs before returning.
				connDataProcessor.doConnDataProcessor(in);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(DEBUG_TAG, "IOException===" + e.getMessage()); 
				connDataProcessor.doConnErrProcessor(e);
			} finally {
				if (httpConn != null) 
					httpConn.disconnect(); 
				try {  
					if(in!=null)
						in.close();
				} catch (Exception e) {  
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Get、Post的String请求
	 * @param isPost
	 */
	private void httpConn(boolean isPost){
		// Defaults to POST_BY_TXT, so a plain synchronous get also sends a text/xml Content-Type.
		httpConn(isPost,POST_BY_TXT);
	}
	private void httpConn(boolean isPost,int postType){
		HttpURLConnection httpConn=null; 
		InputStream in=null;
		URL url=null;
		try {
			url=new URL(urlStr);
		} catch (MalformedURLException e1) {
			Log.e(DEBUG_TAG, "MalformedURLException");
			connDataProcessor.doConnErrProcessor(e1);
			return;
		}
		// res and ex carry the outcome into finally, so the callbacks fire only after the
		// connection and stream are released.
		boolean res=false;
		Exception ex=null;
		try {
			httpConn=(HttpURLConnection) url.openConnection();  
			httpConn.setConnectTimeout(timeOut);
			httpConn.setDoOutput(isPost);
			httpConn.setDoInput(true);
			httpConn.setRequestMethod(isPost?"POST":"GET"); 
			switch (postType) {
			case POST_BY_FORM:
				httpConn.setRequestProperty("Content-Type",  
                        "application/x-www-form-urlencoded");
				break;
			case POST_BY_JSON:
				httpConn.setRequestProperty("Content-Type",  
                        "application/json;charset=utf-8");
				break;
			case POST_BY_TXT:
				httpConn.setRequestProperty("Content-Type",  
                        "text/xml;charset=utf-8");
				break;
			default:
				break;
			}
			
					  
			httpConn.setRequestProperty("Charset", "utf-8"); 
			
			// post turns a null or empty string into a null buffer, so such a request sends no
			// body and no Content-Length; for example, "中" gives 3 UTF-8 bytes and Content-Length
			// 3.
			if(buffer != null)
				httpConn.setRequestProperty("Content-Length", buffer.length+"");
			
			if(headers!=null){
				Set<String> keys=headers.keySet();
				for(String key:keys){
					String value=headers.get(key);
					httpConn.setRequestProperty(key, value);
				}
			}
			
			//如果有body数据，则输出body中的数据
			if(buffer != null){
				DataOutputStream out = new DataOutputStream(httpConn.getOutputStream());   
				  
				out.write(buffer);  
				  
				out.flush ();  
				out.close (); 
			}
					
			in = httpConn.getInputStream();  
			requestHeaderFields = httpConn.getHeaderFields();
			// A runtime exception thrown by the processor itself is caught below and reported
			// through doConnErrProcessor, even after it has already read part of the data.
			connDataProcessor.doConnDataProcessor(in);
			res=true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(DEBUG_TAG, "IOException===" + e.getMessage());
			res=false;
			ex=e;
		} finally {  
			if (httpConn != null) 
				httpConn.disconnect(); 
			 if (in !=null) {  
				try {  
					in.close();  
				} catch (Exception ex2) {  
					ex2.printStackTrace();  
				}  
			}
			
			// The completion hook runs on success and on failure, before the error callback, so
			// the order is data then over(true), or over(false) then err.
			if(connDataProcessor instanceof HConnDataProcessor){
				HConnDataProcessor processor=(HConnDataProcessor)connDataProcessor;
				processor.doConnOverProcessor(res);
			}
			if(res==false){
				if(ex!=null)
					connDataProcessor.doConnErrProcessor(ex);
			}
		}  
	}
	
	/**
	 * Reads the stream in 1 KB chunks into a growable buffer and decodes only once at the end, so
	 * multibyte characters split across chunks still decode correctly; a null stream or an
	 * IOException yields "".
	 */
	private static String changeInputStream(InputStream inputStream,  String encode) {  //将返回的输入流转换成字符串
		   
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  //是可变长byte数组
		   
		byte[] data = new byte[1024];  
		   
		int count = -1;  
		   
		String result = "";  
		   
		if(inputStream != null){  
			   
			try {  
				   
				while((count = inputStream.read(data))!=-1)  
				   
				outputStream.write(data, 0, count);   
				   
	            // This line sits after the loop, whose body is only the write above, so the decode
	            // runs once all bytes have been collected.
	            result = new String(outputStream.toByteArray(),encode);  
	             
			} catch (IOException e) {  
			   
				return "";  
			}  
		}  
		return result;  
		   
	}
	/**
	 * doPost
	 * @param urlStr
	 * @param data
	 * @param wait
	 */
	public void post(String urlStr,String data,boolean wait,Activity activity,ConnDataProcessor dataProcessor){
		post(POST_BY_TXT,urlStr,data,wait,activity,dataProcessor);
	}
	/**
	 * doPost
	 * @param postType
	 * @param urlStr
	 * @param data
	 * @param wait
	 */
	public void post(int postType,String urlStr,String data,boolean wait,Activity activity,ConnDataProcessor dataProcessor){
		// Kept raw for soapPost, which wraps the text itself; httpConn sends only the UTF-8 bytes
		// in buffer.
		this.data=data;
		buffer=null;
		if(data!=null&&data.length()>0)
			try {
				buffer=data.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		post(postType,urlStr,buffer,wait,activity,dataProcessor);	//直接发起Post请求
	}
	
	/**
	 * Post字符串
	 * @param urlStr
	 * @param buffer
	 * @param wait
	 * @param activity
	 * @param dataProcessor
	 */
	public void post(String urlStr,byte[] buffer,boolean wait,Activity activity,ConnDataProcessor dataProcessor){
		post(POST_BY_TXT,urlStr,buffer,wait,activity,dataProcessor);
	}
	
	/**
	 * Post字符串
	 * @param urlStr
	 * @param buffer
	 * @param wait
	 * @param activity
	 * @param dataProcessor
	 */
	public void post(int postType,String urlStr,byte[] buffer,boolean wait,Activity activity,ConnDataProcessor dataProcessor){
			// All fields are set before any thread starts, so run() reads this request's values.
			type=1;
		    this.urlStr=urlStr;
		    this.buffer=buffer;
		    connDataProcessor=dataProcessor;
			this.activity=activity;
			this.postType=postType;
		// wait=true runs the request asynchronously on a new thread; false runs it on the calling
		// thread before post returns.
		if(wait)
			new Thread(this).start();
		else
			httpConn(true,postType);
	}
	/**
	 * 与post等效，可选择是否异步
	 * @param urlStr
	 * @param params
	 * @param processor
	 * @param isAsy
	 */
	public void send(String urlStr,String params,ConnDataProcessor processor,boolean isAsy){
		// isAsy is passed as wait, so true runs on a new thread; the activity stored is null.
		post(urlStr,params,isAsy,null,processor);
	}
	/**
	 * Get字符串
	 * @param urlStr
	 * @param wait
	 * @param activity
	 * @param connDataProcessor
	 */
	public void get(String urlStr,boolean wait,Activity activity,ConnDataProcessor connDataProcessor){
		type=0;
		// Clears any body left by an earlier post, so GET never sends stale bytes.
		buffer=null;
		this.urlStr=urlStr;
		this.activity=activity;
		this.connDataProcessor=connDataProcessor;
		if(wait)
			new Thread(this).start();
   		else{
   			this.httpConn(false);
   		}
	}
	
	public void get(int kind,String urlStr,boolean wait,Activity activity,ConnDataProcessor connDataProcessor){
		type=0;
		buffer=null;
		this.urlStr=urlStr;
		this.activity=activity;
		this.connDataProcessor=connDataProcessor;
		if(wait)
			new Thread(this).start();
   		else
   			this.httpConn(false,0);
	}

	/**
	 * 文件表单上传
	 * @param actionUrl
	 * @param params
	 * @param fileParams
	 * @param connDataProcessor
	 */
	public void formUpload(String actionUrl, Map<String, String> params,
			Map<String,String> fileParams,ConnDataProcessor connDataProcessor){
		// Does not touch type, and runs synchronously. Example with params {a:"1"}:
		// "--"+BOUNDARY+"\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--"+BOUNDARY,
		// then the closing "--\r\n".
		this.urlStr=actionUrl;
		this.connDataProcessor=connDataProcessor;
		StringBuffer buffer = new StringBuffer(); 
		buffer.append("--");  		
		buffer.append(BOUNDARY);
		final String newLine = "\r\n";
		final String prefix = "--";
		String endline = newLine;  
		
		URL url=null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			connDataProcessor.doConnErrProcessor(e);
			return;
		}
		
		HttpURLConnection httpConn = null;
		Exception ex = null;
		boolean res = false;
		InputStream in=null;
		try {
			httpConn = (HttpURLConnection) url.openConnection(); 
			
			// doOutput和doInput均设为true
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			// Post请求不能使用缓存
            httpConn.setUseCaches(false);
			// 使用POST方法
			httpConn.setRequestMethod("POST"); 
            httpConn.setRequestProperty("Connection", "Keep-Alive");  
  
            httpConn.setRequestProperty("Charset", "UTF-8");
            // 设置contentType  
            httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			
			OutputStream outStream = httpConn.getOutputStream();
			//写普通表单数据
			for(String key:params.keySet()){
				buffer.append(newLine);
				buffer.append("Content-Disposition: form-data; name=\"");
				buffer.append(key+"\"");
				buffer.append(newLine);
				buffer.append(newLine);
				buffer.append(params.get(key));
				buffer.append(newLine);
				buffer.append(prefix);
				buffer.append(BOUNDARY);
			}
			outStream.write(buffer.toString().getBytes("UTF-8"));
			for(String key:fileParams.keySet()){
				StringBuffer fileBuffer=new StringBuffer(); 
				fileBuffer.append(newLine);
				fileBuffer.append("Content-Disposition:form-data; name=\"");
				fileBuffer.append(key+"\"; ");
				fileBuffer.append("filename=\"");
				fileBuffer.append(fileParams.get(key)+"\"");
				fileBuffer.append(newLine);
				fileBuffer.append("Content-Type:multipart/form-data");
				fileBuffer.append(newLine+newLine);
                // 写文件头
				outStream.write(fileBuffer.toString().getBytes("utf-8"));
                // 写文件内容
                DataInputStream fieldIn=null;
                // Each map value is a file path, used both as the filename sent in the part header
                // and to open the file.
                File file=new File(fileParams.get(key));
                fieldIn = new DataInputStream(new FileInputStream(file));
				// The array is sized to the file's length, so the whole file is held in memory
				// before it is written.
				byte[] b=new byte[(int)file.length()];
	            fieldIn.readFully(b);
	            outStream.write(b, 0, b.length);
                fieldIn.close();
				outStream.write((newLine + prefix + BOUNDARY).getBytes("utf-8"));
			}
			
	        // 参数流以"--"分界符结束
            byte[] valBytes=prefix.getBytes("UTF-8");  
            outStream.write(valBytes);			
            // 写结束
            outStream.write(endline.getBytes("utf-8"));  
            outStream.flush();
			outStream.close();  
			
			// Only 200 counts as success; any other code, such as 201, becomes an Exception
			// "CODE=201" that goes to the error callback.
			int respCode = httpConn.getResponseCode();
			if (respCode == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
				requestHeaderFields = httpConn.getHeaderFields();
				connDataProcessor.doConnDataProcessor(in);
				res=true;
			} else {  
				ex=new Exception("CODE="+ respCode); 
				res=false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(DEBUG_TAG, "IOException===" + e.getMessage());
			// 没网络情况下，回调函数会处理出错异常
			res=false;
			ex=e;
		} finally {  
				if (httpConn != null)
					httpConn.disconnect();
				if(in!=null){
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(connDataProcessor instanceof HConnDataProcessor){
					HConnDataProcessor processor=(HConnDataProcessor)connDataProcessor;
					processor.doConnOverProcessor(res);
				}
				// ex is set either by a caught exception or by a status other than 200, and it is
				// reported after the completion hook.
				if(ex!=null)
					this.connDataProcessor.doConnErrProcessor(ex);
		}  
	}
}
