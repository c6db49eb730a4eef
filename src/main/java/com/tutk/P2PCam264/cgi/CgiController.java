/*
 * Provides one shared client for the device's HTTP CGI interface. Each public request method
 * installs basic-auth credentials on one of two Apache HTTP clients, builds the target URI, stores
 * it in a Bundle under "uri1" and queues a message carrying a request code to a handler on a
 * background HandlerThread. The caller's Message travels as that message's obj. The handler is
 * built with this controller, which gives it executeGet, executePost and fetchBitmap; these do the
 * blocking network work and reduce each reply to a CgiResponse code and body.
 */
package com.tutk.P2PCam264.cgi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class CgiController {
	/**
	 * These request codes become the what of each queued message so the handler can tell the
	 * requests apart.
	 */
	static final int HTTP_GET_DEVICE_INFO       = 11;
    static final int HTTP_GET_UID               = 2;
    static final int HTTP_GET_WIFI_LIST         = 4;
    static final int HTTP_GET_STORAGE_INFO      = 10;
    
    static final int HTTP_SET_WIFI_REQ          = 1001;
    
    /**
     * 上传声音文件。
     */
    static final int HTTP_UPLOAD_SOUND          = 2000;
    
    static final int HTTP_UNMOUNT_SDCARD        = 3000;
    
    /**
     * 匹配 CGI 的返回码，例如 rcode=0。
     */
    private Pattern rcodePattern = Pattern.compile("rcode=(-?\\d+)");
    
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CgiController instance = null;
    
    /**
     * httpClient serves every GET and every bitmap fetch, with connect and read timeouts; uploads
     * go through uploadClient, which has no timeouts set.
     */
    private DefaultHttpClient httpClient;
    private DefaultHttpClient uploadClient;
    private BasicResponseHandler responseHandler = new BasicResponseHandler();
    /**
     * Bound to the background looper, so queued requests run one at a time, off the caller's
     * thread.
     */
    private Handler handler;
    
    /**
     * Sets up the XML parser, both HTTP clients and the background thread. The thread is started
     * before its looper is read, because getLooper waits for a started thread to prepare its
     * looper.
     */
    private CgiController() {
        // XmlPullParser 用来解析 XML 文本，可以使用 Factory 来生成:
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        
            // 指定是否使用命名空间
            factory.setNamespaceAware(true);
            xmlParser = factory.newPullParser();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            xmlParser = null;
        }
        
        // The 5 s connect timeout and 15 s read timeout apply only to httpClient.
        BasicHttpParams httpParameters = new BasicHttpParams();
		
        // 设定连接超时时间
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        // 设定 Socket 超时，既读数据超时时间
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);
    
        httpClient = new DefaultHttpClient(httpParameters);
        uploadClient = new DefaultHttpClient();

        HandlerThread handlerThread = new HandlerThread("Controller", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new CgiHandler(this, handlerThread.getLooper());
    }

    /**
     * The first call creates the controller and starts its thread; later calls return the same
     * instance.
     */
    public static CgiController getInstance() {
        if (instance == null) {
            instance = new CgiController();
        }
        
        return instance;
    }

    /**
     * Runs a blocking GET and turns the reply into a code: -1 when no body arrived, N when the
     * body contains rcode=N, and 0 otherwise. The body is kept only for rcode 0 or when no rcode
     * appears. For example, "rcode=-2" gives code -2 and no body, while a page without rcode gives
     * code 0 with the full text.
     */
    CgiResponse executeGet(URI uri) {
        // 查询串中可能带有无线密码，只记录主机和路径
        Log.d("CGIController", "URI: " + (uri != null ? uri.getHost() + uri.getPath() : null));
        
        CgiResponse cgiResposne = new CgiResponse();
        String responseBody = null;
        
        try {
            HttpGet request = new HttpGet(uri);
            
            // 处理应答后就关闭连接
            request.setHeader("connection", "close");
            
            // BasicResponseHandler returns the body as a string and throws for status codes of 300
            // and above, which lands in the IOException branch and yields code -1.
            responseBody = httpClient.execute(request, responseHandler);
        }
        catch (SocketTimeoutException e) {
            // dovideo 命令可以忽略超时异常
            if ("/cgi-bin/dovideo.cgi".equalsIgnoreCase(uri.getPath())) {
                // A read timeout on the dovideo path counts as success with an empty body, so that
                // request ends with code 0.
                responseBody = "";
            }
            else {
                e.printStackTrace();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        // 网络异常
        if (responseBody == null) {
            cgiResposne.setCode(-1);
        }
        // 网络正常
        else {
            // 查询 CGI 的返回码
            Matcher matcher = rcodePattern.matcher(responseBody);
            
            // 有返回码
            if (matcher.find()) {
                int rcode = Integer.parseInt(matcher.group(1));
                cgiResposne.setCode(rcode);
                
                // 若执行成功返回码为 0，则提取 body
                if (rcode == 0) {
                    cgiResposne.setBody(responseBody);
                }
            }
            // 没返回码的请求 code 统一为 0
            else {
                cgiResposne.setCode(0);
                cgiResposne.setBody(responseBody);
            }
        }
        
        return cgiResposne;
    }
    
    /**
     * Wraps one username and password for any host, realm and scheme, for authentication on the
     * client's following requests.
     */
    @SuppressWarnings("deprecation")
    private static BasicCredentialsProvider createCredentials(
    	String username, String password) {
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
        BasicCredentialsProvider provider = new BasicCredentialsProvider();
        provider.setCredentials(AuthScope.ANY, credentials);
        return provider;
    }
    
    /**
     * 将一个或多个 URI 放入 Bundle 中。
     * 
     * @param uriArray 一个或多个 URI 对象。
     * 
     * @return 包含一组 key-value 的 {@link Bundle} 对象。
     */
    private static Bundle buildUriBundle(URI... uriArray) {
		// Keys are numbered from 1; for example, two URIs give uri1 and uri2. A null URI left by a
		// failed build is stored as it is.
		Bundle bundle = new Bundle();
		for (int i = 0; i < uriArray.length; ++i) {
			bundle.putSerializable("uri" + (i + 1), uriArray[i]);
		}
		
		return bundle;
	}
    
    /**
     * Namespace-aware pull parser created in the constructor; it stays null if the factory failed.
     */
    XmlPullParser xmlParser;

    /**
     * 请求获取设备信息。
     * 
     * @param msg
     */
    public void getDeviceInfo(Message msg) {
        // Credentials go on the shared client when the request is queued, not when it runs, so the
        // provider seen at run time is whichever was installed last.
        httpClient.setCredentialsProvider(createCredentials("admin", "admin"));
    
        // The caller's Message rides along as obj of the new message, next to the request code.
        Message message = handler.obtainMessage(HTTP_GET_DEVICE_INFO, msg);
    
        URI uri = null;
        try  {
            // The host comes from the cgi.ap_host system property with a built-in fallback. If URI
            // construction fails, uri stays null and the message is still queued.
            uri = new URI("http", null, System.getProperty("cgi.ap_host", "192.168.100.1"), 80, 
                "/cgi-bin/httpInfo.cgi", "action=device", null);
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
        
        // URI 放入 Bundle 中
        Bundle bundle = buildUriBundle(uri);
        
        message.setData(bundle);
        message.sendToTarget();
    }
    
    /**
     * 获取设备 UID。
     * 
     * @param msg
     * @param domain
     * @param ctrlPwd
     */
    public void getUid(Message msg, String domain, String ctrlPwd) {
        // Unlike getDeviceInfo, the host and control password come from the caller; the request
        // goes to the wireless-list CGI with action=get_uid.
        httpClient.setCredentialsProvider(createCredentials("admin", ctrlPwd));
        
        Message message = handler.obtainMessage(HTTP_GET_UID, msg);
        
        URI uri = null;
        try  {
            uri = new URI("http", null, domain, 80, 
                "/cgi-bin/http_get_wireless_list.cgi", "action=get_uid", null);
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // URI 放入 Bundle 中
        Bundle bundle = buildUriBundle(uri);
        
        message.setData(bundle);
        message.sendToTarget();
    }
    
    /**
     * 获取默认网段设备的 UID。
     * 
     * @param msg
     */
    public void getDefaultUid(Message msg) {
    	// Issues the same request as getUid against the default access-point host, using the
    	// default control password.
    	getUid(msg, System.getProperty("cgi.ap_host", "192.168.100.1"), "admin");
    }
    
    /**
     * Gets the information of storage device, including SD card.
     * 
     * @param msg
     * @param domain
     * @param ctrlPwd
     */
    public void getStorageInfo(Message msg, String domain, String ctrlPwd) {
		httpClient.setCredentialsProvider(createCredentials("admin", ctrlPwd));
		
		Message message = handler.obtainMessage(HTTP_GET_STORAGE_INFO, msg);
		
		URI uri = null;
		try {
			uri = new URI("http", null, domain, 80,
					"/cgi-bin/httpInfo.cgi", "action=storage", null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		// URI 放入 bundle 中
		Bundle bundle = buildUriBundle(uri);

		message.setData(bundle);
		message.sendToTarget();
	}
    
    /**
     * Gets the SSID list. The default domain is 192.168.100.1.
     * 
     * @param msg
     */
    public void getWifiList(Message msg) {
        httpClient.setCredentialsProvider(createCredentials("admin", "admin"));
        
        Message message = handler.obtainMessage(HTTP_GET_WIFI_LIST, msg);
        
        URI uri = null;
        try  {
            uri = new URI("http",
                          null,
                          System.getProperty("cgi.ap_host", "192.168.100.1"),
                          80, 
                          "/cgi-bin/http_get_wireless_list.cgi",
                          "action=get_wifi_list",
                          null);
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
        
        // URI 放入 Bundle 中
        Bundle bundle = buildUriBundle(uri);
        
        message.setData(bundle);
        message.sendToTarget();
    }
    
    /**
     * Builds dowireless.cgi?<ssid>&wkey=<password>. The URI constructor quotes illegal characters
     * in the ssid part, and the password is appended separately after form encoding, so an & or =
     * inside it cannot start a new parameter. A null pwd is sent as the text null, because of
     * String.valueOf.
     */
    public void setWifiConfig(Message msg, String ssid, String pwd) {
    	httpClient.setCredentialsProvider(createCredentials("admin", "admin"));
        
        Message message = handler.obtainMessage(HTTP_SET_WIFI_REQ, msg);
        
        URI uri = null;
        try {
            String query = ssid + "&wkey=";
            
            uri = new URI("http",
                          null,
                          System.getProperty("cgi.ap_host", "192.168.100.1"),
                          80, 
                          "/cgi-bin/dowireless.cgi",
                          query,
                          null);
            // For example, pwd "a b&c" encodes to a+b%26c, and then + becomes %20, giving
            // wkey=a%20b%26c; a literal plus is already %2B, so the replace leaves it alone.
            uri = new URI(uri.toString() + encodeQueryValue(String.valueOf(pwd)));
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // URI 放入 Bundle 中
        Bundle bundle = buildUriBundle(uri);
        
        message.setData(bundle);
        message.sendToTarget();
    }
    
    private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }
    
    /**
     * Uploads the recorded WAV file under DataPaths.dataPath as the multipart part named file.
     * Unlike executeGet, a body without rcode counts as failure (-1), and no body is ever stored,
     * so callers get only the code.
     */
    CgiResponse executePost(URI uri){
        CgiResponse cgiResposne = new CgiResponse();
        String responseBody = null;
        
        try {
            HttpPost request = new HttpPost(uri);
            
            // 本地录音文件
            File recordFile = new File(DataPaths.dataPath + "recSound_app.wav");
            
            // 构造分段式的 Entity
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("file", 
            	"recSound_app.wav", new FileInputStream(recordFile), "audio/wav");
        
            request.setEntity(entity);
            
            // A missing file throws FileNotFoundException, which is an IOException, so that case
            // also ends with code -1.
            responseBody = uploadClient.execute(request, responseHandler);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        // 网络异常
        if (responseBody == null) {
            cgiResposne.setCode(-1);
        }
        else {
        	// 查询 CGI 的返回码
        	Matcher matcher = rcodePattern.matcher(responseBody);
        	
        	// 有返回码
        	if (matcher.find()) {
        		int rcode = Integer.parseInt(matcher.group(1));
                cgiResposne.setCode(rcode);
        	}
        	else {
        		cgiResposne.setCode(-1);
        	}
        }
        
    	return cgiResposne;
    }
    
    /**
     * Installs credentials on uploadClient rather than httpClient, because executePost sends
     * through that client.
     */
    public void uploadFile(Message msg, String domain, String ctrlPwd) {
    	uploadClient.setCredentialsProvider(createCredentials("admin", ctrlPwd));
    	
    	Message message = handler.obtainMessage(HTTP_UPLOAD_SOUND, msg);
    	
    	URI uri = null;
        try  {
            uri = new URI("http", 
                          null, 
                          domain, 
                          80, 
                          "/cgi-bin/upload.php",
                          null,
                          null);
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
        
        // URI 放入 bundle 中
        Bundle bundle = buildUriBundle(uri);
        
        message.setData(bundle);
        message.sendToTarget();
    }
    
    public void unmountStorage(Message msg, String domain, String ctrlPwd) {
    	httpClient.setCredentialsProvider(createCredentials("admin", ctrlPwd));
    	
    	Message message = handler.obtainMessage(HTTP_UNMOUNT_SDCARD, msg);
    	
	    URI uri = null;
        try  {
            uri = new URI("http",
                          null,
                          domain,
                          80,
                          "/cgi-bin/httpUnmount.cgi",
						  null,
						  null);
        }
        catch (URISyntaxException e) {
            e.printStackTrace();
        }
        
        // URI 放入 Bundle 中
        Bundle bundle = buildUriBundle(uri);
        
        message.setData(bundle);
        message.sendToTarget();
    }
    
    /**
     * Downloads an image using httpClient's credentials and timeouts. It returns null for a null
     * URI or an I/O error; for a non-200 status it only logs the reason phrase and gives the
     * decoder no stream.
     */
    Bitmap fetchBitmap(URI uri) {
        Bitmap bitmap = null;
        
        if (uri == null) {
            return bitmap;
        }
        
        try {
            HttpGet request = new HttpGet(uri);
            HttpResponse response = httpClient.execute(request);
            InputStream inStream = null;
            
            if (response.getStatusLine().getStatusCode() == 200) {
                inStream = response.getEntity().getContent();
            }
            else {
                Log.w("CGIController", "Http connection fail: " 
                    + response.getStatusLine().getReasonPhrase());
            }
            
            bitmap = BitmapFactory.decodeStream(inStream);
            
            if (inStream != null) {
                inStream.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        return bitmap;
    }
}
