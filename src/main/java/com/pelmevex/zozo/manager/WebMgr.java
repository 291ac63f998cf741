/*
 * Gives the app one shared gateway to its HTTP backend. It builds resource URLs, posts form and
 * multipart requests through one OkHttp client, and downloads files. Requests go through three
 * private senders: base_postjson for plain JSON replies, base_postzipjson for gzip-compressed JSON
 * replies, and base_uploadfile for multipart uploads with a longer write timeout. Each runs
 * asynchronously and reports through the handler as parseJson(object, 0) on success or
 * parseJson(null, 1) on failure. Downloads are merged per URL, and posting room files chains one
 * upload at a time through shared lists before sending a summary request.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.activity.room.C11_1_1_GroupFolderActivity.FileData;
import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.interf.UploadingListener;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.interf.WebMgrTextCompletion;
import com.pelmevex.zozo.model.Login;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Overrides the four BaseManager lifecycle hooks, but only onInit does work. The constructor calls
 * onInit, so the handler and the download map exist before any request method can run.
 */
public class WebMgr extends BaseManager {

    /**
     * volatile so that the double-checked creation in instance() hands other threads a fully built
     * object and not a partly constructed one.
     */
    private static volatile WebMgr inst = null;

    /**
     * Static first-in, first-out list of pending tasks that queueHttp takes from index 0. It is
     * created only inside instance() when the singleton is first built. Each entry's "type" key
     * picks the task: 0 posts room files, any other value starts a download.
     */
    public static ArrayList<HashMap<String, Object>> queueMap;

    /**
     * Sink for progress and results, shared by doWebDownloadFile and sendTweet. Each of them
     * replaces it with the Context it receives, so the most recent caller gets every later
     * callback, including callbacks for work that an earlier caller started.
     */
    private UploadingListener uploradingListener;

    /**
     * Built in onInit with the no-argument Handler constructor, so it posts to the Looper of the
     * thread that created the singleton. Every network outcome below is moved onto that thread
     * through it, off OkHttp's worker threads.
     */
    private Handler handler;

    /**
     * Holds the waiting callbacks for each download URL. A key exists only while a request for
     * that URL is in flight: download_fileWithBlock adds it, and the result code running on the
     * handler removes it after notifying the list.
     */
    private Map<String,ArrayList<DownloadCompletion>> downloadCompletionMap; // key = url

    /**
     * onInit sets it to WLS_DISCONNECT and request_login sets it to WLS_LOGINING. request_login
     * also reads it to answer repeated login calls without sending a request.
     */
    public int webState;// 0表示空状态，1表示正在登录


public boolean isNotIng = false;

    static private OkHttpClient client;

    public ArrayList<HashMap<String, Object>> map;
    // 上一次调用登录的时间戳
    private long tLastCallLogin;
    /**
     * Hold the joined file names and joined file sizes that uploadTweet builds before the summary
     * request. instance() empties both on every call, so a value only survives until the next
     * instance() call.
     */
    private static String nameMessage = "";
    private static String tweetFileSize = "";
    /**
     * Server paths and sizes of the room files uploaded so far in the current post, appended in
     * upload order by upload_RoomFile and recreated by sendTweet. Because they are static, all
     * post flows share this one pair.
     */
    private static ArrayList<String> picsList;
    private static ArrayList<String> fileSizeList;
    /**
     * Local file names of the current post. uploadTweet appends each name as that file's upload
     * starts, so the order matches the upload order and lines up with picsList and fileSizeList
     * when every upload succeeds.
     */
    private ArrayList<String> nameList;
    /**
     * Lets doWebDownloadFile run only one download at a time. It is set before the download starts
     * and cleared in both the success and the failure callback.
     */
    private Boolean isdownvoice = false;
    private static String TAG = "WebMgr";

    static{
        // Shared client with a 15 s connect timeout and 20 s read and write timeouts. Uploads and
        // downloads derive variants with newBuilder(), which keep this client's connection pool
        // and dispatcher and raise one timeout to 50 s.
        client = new OkHttpClient.Builder().connectTimeout(15000L, TimeUnit.MILLISECONDS).readTimeout(20000L, TimeUnit.MILLISECONDS).writeTimeout(20000L, TimeUnit.MILLISECONDS).build();
    }

    /**
     * Creates the singleton lazily with double-checked locking, and creates queueMap in the same
     * step. Every call, not only the first, also empties nameMessage and tweetFileSize. Code in
     * this class calls instance() from its own callbacks, so those two strings last only until the
     * next such call.
     */
    public static WebMgr instance() {
        if (null == inst) {
            synchronized (WebMgr.class) {
                if (null == inst) {
                    inst = new WebMgr();
                    queueMap = new ArrayList<>();
                }
            }
        }
        nameMessage = "";
        tweetFileSize ="";
        return inst;
    }

    /**
     * Public, so it can be called directly. Doing that runs onInit and logs, but skips the
     * queueMap creation done inside instance().
     */
    public WebMgr() {
        super();
        onInit();
        Log.d("[ZOZO]", "WebMgr#creating WebMgr");
    }

    /**
     *
     * 队列有顺序的执行上传与下载任务
     */
    public void queueHttp(){
        // Runs at most one queued task per call. The head entry is removed before it runs, so it
        // never runs twice. Each value is cast back and unboxed: "type" and "fid" must hold
        // Integers and "roomId" a Long. A missing key throws NullPointerException, and a value of
        // the wrong boxed type throws ClassCastException.
        if (queueMap.size() > 0){
            HashMap<String, Object> map = queueMap.remove(0);
            int type = (int) map.get("type");
            if (type == 0){//发布动态
                ArrayList<FileData> FileUriList = (ArrayList<FileData>) map.get("FileUriList");
                long roomId = (long) map.get("roomId");
                int fid = (int) map.get("fid");
                Context context = (Context) map.get("context");
                // sendTweet recreates the shared lists and starts the chain that uploads this
                // room's files one at a time.
                sendTweet(context, FileUriList, roomId, fid);
            }else {
                String url = (String) map.get("url");
                String localVoice = (String) map.get("localVoice");
                int fid = (int) map.get("fid");
                // Goes through the isdownvoice guard, so if another download is already running
                // this task is dropped rather than put back in the queue.
                doWebDownloadFile((Context) map.get("context"), url, localVoice, fid);
            }
        }
    }

    @Override
    public void onInit() {
        // Resets the login state and timestamp and builds the handler and the download map. The
        // synchronized wrapper makes each single get, put or remove atomic, but the ArrayLists
        // stored as values are ordinary lists.
        webState = WebConst.WLS_DISCONNECT;
        tLastCallLogin = 0;
        handler = new Handler();
        downloadCompletionMap = Collections.synchronizedMap(new HashMap<String, ArrayList<DownloadCompletion>>());
    }

    @Override
    public void onFini() {

    }

    @Override
    public void onLoginInit() {

    }

    @Override
    public void onLogoutFini() {

    }

    // 头像
    public static String composeAvatarPath(String avatar) {
        // The path builders join the server base, a folder and the given name with no encoding, so
        // spaces or '?' pass through unchanged. For example, composeAvatarPath("a.jpg") ends in
        // resource/avatar/a.jpg.
        return String.format("%s%s%s", "http://www.app-server.example/",
                "resource/avatar/", avatar);
    }



    // 视频路劲
    public static String composeVideo(String video) {
        return String.format("%s%s%s", "http://www.app-server.example/",
                "resource/video/", video);
    }



    // APP版本
    public static String composeVersionPath(String avatar) {
        // Same pattern as the other path builders, but under the download/ folder rather than
        // under resource/.
        return String.format("%s%s%s", "http://www.app-server.example/",
                "download/", avatar);
    }

    // 音频
    public static String composeAudioPath(String audio) {
        return String.format("%s%s%s", "http://www.app-server.example/",
                "resource/voice/", audio);
    }
    // 消息图片
    public static String composeMsgPicPath(String msgPic) {
        return String.format("%s%s%s", "http://www.app-server.example/",
                "resource/picture/", msgPic);
    }


    // 创客梦想
    public static String composeDreamPath(String dreamAvatar) {
        return String.format("%s%s%s", "http://www.app-server.example/",
                "resource/dream/", dreamAvatar);
    }
    // 企业图标
    public static String composeComLogoPath(String picname) {
        // Uses the same avatar folder as composeAvatarPath, so both return identical strings for
        // the same name.
        return String.format("%s%s%s", "http://www.app-server.example/",
                "resource/avatar/", picname);
    }
    // 企业认证证书
    public static String composeComZSPath(String picname) {
        return String.format("%s%s%s", "http://www.app-server.example/",
                "resource/zhengshu/", picname);
    }
    // 群聊头像
    public static String composeRoomPicPath(String picname) {
        return String.format("%s%s%s", "http://www.app-server.example/", "resource/room/", picname);
    }
    // 聊吧话题大图
    public static String composeCommRoomPicPath(String picname) {
        return String.format("%s%s%s", "http://www.app-server.example/", "resource/communitydis/", picname);
    }
    // 聊吧
    public static String communityPicPath(String picname) {
        return String.format("%s%s%s", "http://www.app-server.example/", "resource/communitylogo/", picname);
    }
    // 群聊相册
    public static String composeRoomPhotoPath(String photoName) {
        return String.format("%s%s%s", "http://www.app-server.example/", "resource/album/", photoName);
    }
    // 师父头像
    public static String composeShifuPath(String picname) {
        return String.format("%s%s%s", "http://www.app-server.example/",
                "resource/hangye/", picname);
    }

    // 企业资料头像
    public static String composeCompanyResPath(String picname) {
        return String.format("%s%s%s", "http://www.app-server.example/",
                "resource/company/", picname);
    }


    // 聊吧 -- 知识媒体（方言)
    public static String composeDialectResPath(String picname) {
        return String.format("%s%s%s", "http://www.app-server.example/", "resource/dialect/", picname);
    }

    //聊吧 -- 群聊文件下载
    public static String composeRoomFilePath(String path){
        // doWebDownloadFile uses this to turn a server file path into the download URL, which also
        // becomes the key in downloadCompletionMap.
        return String.format("%s%s%s", "http://www.app-server.example/", "resource/roomfile/", path);
    }

    //活动专区
    public static String composeEventPicPath(String picname) {
        return String.format("%s%s%s", "http://www.app-server.example/", "resource/active/", picname);
    }
    // 活动专区二维码
    public static String composeEventQRCodePath(String picname) {
        return String.format("%s%s%s", "http://www.app-server.example/", "resource/accode/", picname);
    }
    // 通用的post表单请求，返回json，回调通过handler投递
    private final void base_postjson(String url, HashMap<String, Object> map,
                                     final WebMgrCompletion completion) {
        // Each value is turned into text by string concatenation, so a null value is sent as the
        // text "null" rather than failing. The entries form a URL-encoded form body in HashMap
        // iteration order, so the fields reach the server in no fixed order.
        FormBody.Builder formBody = new FormBody.Builder();
        for (String key : map.keySet()) {
            formBody.add(key, "" + map.get(key));
        }
        FormBody requestBody = formBody.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // enqueue returns at once and OkHttp calls back on a worker thread. Each outcome is
        // reposted to the handler, so completion runs on the handler's thread and never inside
        // this method.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WebMgr.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure such as no connection, a timeout or a cancelled call
                        // takes the common error form: null data with err 1.
                        completion.parseJson(null, 1);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies go to the else branch. A 2xx reply must also be non-empty and
                // parse to a JSONObject before it counts as a success.
                if (null != response && response.isSuccessful()) {
                    try {
                        // string() reads the whole body and closes it, which is why only the
                        // unsuccessful branch closes the response explicitly.
                        String requestData = response.body().string();
                        if (null != requestData && requestData.length() > 0) {
                            // nextValue parses one JSON value of any kind. A reply of {"status":1}
                            // is passed on with err 0, while [1,2] yields a JSONArray, which the
                            // check below logs and turns into parseJson(null, 1).
                            final Object jsonResponse = (new JSONTokener(requestData)).nextValue();
                            WebMgr.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsonResponse instanceof JSONObject) {
                                        completion.parseJson((JSONObject) jsonResponse, 0);
                                    }else{
                                        Log.e("[ZOZO]", "base_postjson to json failed :"+requestData);
                                        completion.parseJson(null, 1);
                                    }
                                }
                            });
                        }else
                        {
                            WebMgr.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    completion.parseJson(null, 1);
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        WebMgr.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                completion.parseJson(null, 1);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WebMgr.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                completion.parseJson(null, 1);
                            }
                        });
                    }
                }else {
                    if (null != response) response.close();
                    WebMgr.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.parseJson(null, 1);
                        }
                    });
                }
            }
        });
    }

    // 通用得发送post请求，数据格式是 gz gzip压缩后数据，data文本 ， 我们会为调用者解压缩后返回json
    private final void base_postzipjson(String url, HashMap<String, Object> map,
                                        final WebMgrCompletion completion) {
        // Unlike base_postjson, this converts values with toString(), so every value in the map
        // must be non-null or building the body throws before any request is sent.
        FormBody.Builder formBody = new FormBody.Builder();
        for (String key : map.keySet()) {
            formBody.add(key, map.get(key).toString());
        }
        RequestBody requestBody = formBody.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WebMgr.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.parseJson(null, 1);
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != response && response.isSuccessful()) {
                    // Read as raw bytes because the reply is gzip data, not text. bytes() loads
                    // the whole reply into memory and closes the body.
                    byte[] responseBytes = response.body().bytes();

                    if (null != responseBytes && responseBytes.length > 0) {
                        try {
                            String data = "";
                            // Decompresses the bytes, decodes them as UTF-8 and joins the lines.
                            // readLine drops line breaks, so {"a":\n1} becomes {"a":1}, which
                            // still parses because JSON treats newlines as whitespace. A reply
                            // that is not gzip makes GZIPInputStream throw an IOException, which
                            // the catch below reports as err 1.
                            GZIPInputStream bis = new GZIPInputStream(new ByteArrayInputStream(responseBytes));
                            InputStreamReader isr = new InputStreamReader(bis, "UTF-8");
                            BufferedReader reader = new BufferedReader(isr);
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                data += line;
                            }
                            reader.close();
                            isr.close();
                            // The same rule as base_postjson applies: only a decoded JSONObject
                            // gives err 0, and arrays or bare values give err 1.
                            final Object jsonResponse = (new JSONTokener(data)).nextValue();
                            WebMgr.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsonResponse instanceof JSONObject) {
                                        completion.parseJson((JSONObject) jsonResponse, 0);
                                    }else {
                                        completion.parseJson(null, 1);
                                    }
                                }
                            });
                        }catch (IOException e) {
                            e.printStackTrace();
                            WebMgr.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    completion.parseJson(null, 1);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            WebMgr.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    completion.parseJson(null, 1);
                                }
                            });
                        }
                    }else {// XXX ： response err
                        WebMgr.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                completion.parseJson(null, 1);
                            }
                        });
                    }
                }// XXX： response err
                else {
                    if (null != response) response.close();
                    WebMgr.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.parseJson(null, 1);
                        }
                    });
                }
            }
        });
    }

    private void base_uploadfile(
            Request request, final WebMgrCompletion completion )
    {
        // Builds a one-off client from the shared one with a 50 s write timeout so large file
        // bodies have time to send; the read and connect timeouts stay at 20 s and 15 s. Replies
        // are handled as in base_postjson: a non-empty 2xx body that parses to a JSONObject gives
        // err 0, and anything else gives err 1.
        client.newBuilder().writeTimeout(50000L, TimeUnit.MILLISECONDS).build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WebMgr.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.parseJson(null, 1);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != response && response.isSuccessful()) {
                    try {
                        // string() consumes and closes the body here as well, so the response is
                        // closed explicitly only in the unsuccessful branch.
                        String requestData = response.body().string();
                        if (null != requestData && requestData.length() > 0) {
                            final Object jsonResponse = (new JSONTokener(requestData)).nextValue();
                            WebMgr.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsonResponse instanceof JSONObject) {
                                        completion.parseJson((JSONObject) jsonResponse, 0);
                                    } else {
                                        completion.parseJson(null, 1);
                                    }
                                }
                            });
                        } else {
                            WebMgr.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    completion.parseJson(null, 1);
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        WebMgr.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                completion.parseJson(null, 1);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WebMgr.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                completion.parseJson(null, 1);
                            }
                        });
                    }
                }else{
                    if (null != response) response.close();
                    WebMgr.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.parseJson(null, 1);
                        }
                    });
                }
            }
        });
    }

    /**
     * 下载
     * @param url
     * @param path
     * @param completion
     */
    public void download_fileWithBlock(final String url, final String path, final DownloadCompletion completion){

        // Merges concurrent downloads by URL. The first caller starts the request; later callers
        // for the same URL only add their completion to the list. They share its progress and
        // result, and the file is written to the first caller's path even if they passed a
        // different one.
        Log.i("[ZOZO]", "download_fileWithBlock:"+url);

        ArrayList<DownloadCompletion> downloadCompletionArrayList;
        if (downloadCompletionMap.containsKey(url)){
           downloadCompletionArrayList = downloadCompletionMap.get(url);
            if(downloadCompletionArrayList!=null) {
                downloadCompletionArrayList.add(completion);
            }
        }else{//新增
            // The entry is created and the request started in the same call, so the key stays
            // present for the whole life of the request and marks it as in flight.
            downloadCompletionArrayList = new ArrayList<DownloadCompletion>();
            downloadCompletionArrayList.add(completion);
            downloadCompletionMap.put(url, downloadCompletionArrayList);

            Request request = new Request.Builder().url(url).build();

            // Derived client with a 50 s read timeout, so a slow stream can wait up to that long
            // for data before the read fails.
            Call call = client.newBuilder().readTimeout(50000L, TimeUnit.MILLISECONDS).build().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    WebMgr.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("[ZOZO]", "download_fileWithBlock: "+e.toString());
                            // The list is looked up again on the handler thread, so completions
                            // added after the request started are included. The key is removed
                            // after everyone is notified, so the next call for this URL starts a
                            // fresh download.
                            ArrayList<DownloadCompletion> dlcArray = downloadCompletionMap.get(url);
                            if (dlcArray != null) {
                                for (DownloadCompletion dlc:dlcArray) {
                                    dlc.onFailed(url, 0);
                                }
                                downloadCompletionMap.remove(url);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (null != response && response.isSuccessful()) {
                        // Taken once, but it is the same list object held in the map, so
                        // completions added while the stream is being copied still get progress
                        // and the final result.
                        final ArrayList<DownloadCompletion> dlcArray = downloadCompletionMap.get(url);
                        InputStream is = null;
                        // Copies in chunks of up to 20 KiB (20 * 1024 = 20480 bytes). read may
                        // return less, so the number of progress posts depends on the network; a
                        // 50000-byte file gives at least three.
                        byte[] buf = new byte[20 * 1024];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {

                            is = response.body().byteStream();
                            // contentLength() is -1 when the server sends no length, so listeners
                            // may receive total == -1 and must not divide by it.
                            final long total = response.body().contentLength();

                            long fsum = 0;
                            // FileOutputStream truncates an existing file at path and throws if
                            // its folder does not exist. That exception is caught below and
                            // reported through onFailed.
                            fos = new FileOutputStream(path);
                            Log.d("[ZOZO]","download_fileWithBlock =onResponse total="+total);
                            while ((len = is.read(buf)) != -1) {
                                Log.d("[ZOZO]","download_fileWithBlock len="+len);
                                fos.write(buf, 0, len);
                                fsum += len;
                                if (dlcArray != null){
                                    // A fresh final copy is taken for each chunk because the
                                    // posted Runnable runs later and must report the count as it
                                    // was when posted, for example 20480 and then 40960.
                                    final long finalFsum = fsum;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (DownloadCompletion dlc:dlcArray) {
                                                dlc.onProgress(finalFsum, total);
                                            }
                                        }
                                    });
                                }
                            }
                            // The success notice is posted after every progress post from the
                            // loop, and the handler runs posts in order, so listeners see the last
                            // progress value before onSuccess.
                            fos.flush();
                            // 通知成功
                            if (dlcArray != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (DownloadCompletion dlc:dlcArray) {
                                            dlc.onSuccess(url, path);
                                        }
                                        downloadCompletionMap.remove(url);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception while copying is reported as onFailed with err 0,
                            // including a dropped connection or a write error. The partly written
                            // file is left at path.
                            e.printStackTrace();
                            // 通知失败
                            if (dlcArray != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (DownloadCompletion dlc:dlcArray) {
                                            dlc.onFailed(url, 0);
                                        }
                                        downloadCompletionMap.remove(url);
                                    }
                                });
                            }
                        }finally {
                            // Both streams are closed here whatever happened, each in its own try
                            // so that a failure closing one does not stop the other from closing.
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException e) {
                            }
                            try {
                                if (fos != null) fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    else{
                        if (null != response) response.close();
                        // A non-2xx reply writes nothing to disk; the waiting completions get
                        // onFailed and the key is cleared so the URL can be tried again.
                        final ArrayList<DownloadCompletion> dlcArray = downloadCompletionMap.get(url);
                                if (dlcArray != null){
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (DownloadCompletion dlc:dlcArray) {
                                                dlc.onFailed(url, 0);
                                            }
                                            downloadCompletionMap.remove(url);
                                        }
                                    });
                                }
                    }
                }
            });

        }//else - end 没有此下载
    }


    /**
     * The Context must implement UploadingListener, or the cast throws ClassCastException. The
     * listener is stored before the busy check, so a call dropped because a download is already
     * running still takes over the running download's callbacks.
     */
    public void doWebDownloadFile(Context context, final String fileUrl, final String localVoice, final int fid){
        this.uploradingListener =(UploadingListener) context;
        if (isdownvoice){
            return;
        }else {
            // dowloadClicked(true) marks the busy state, and both outcome callbacks set it back to
            // false before sending their own result notice.
            this.uploradingListener.dowloadClicked(true);
            isdownvoice = true;
            // fileUrl is a server path that is turned into a full URL here, and the downloaded
            // file is written to localVoice.
            instance().download_fileWithBlock(WebMgr.composeRoomFilePath(fileUrl), localVoice, new DownloadCompletion() {
                @Override
                public void onSuccess(String url, String localPath) {
                    isdownvoice = false;
                    uploradingListener.dowloadClicked(false);
                    uploradingListener.dowloadCompleteClicked(true);
                }

                @Override
                public void onFailed(String url, int err) {
                    isdownvoice = false;
                    uploradingListener.dowloadClicked(false);
                    uploradingListener.dowloadFailClicked(true);
                    uploradingListener.dowloadPositionFailClicked(fid);
                }

                @Override
                public void onProgress(long pos, long total) {
                    // On every chunk the listener gets the progress and also the item position
                    // through dowloadPositionFailClicked with fid, the same call the failure path
                    // makes.
                    uploradingListener.onProgress(pos,total);
                    uploradingListener.dowloadPositionFailClicked(fid);
                }
            });
        }
    }

    // ‘用户注册’
    public void request_register(HashMap<String, Object> map,
                                 WebMgrCompletion completion) {
        // The request_* wrappers only choose the endpoint and the reply format: base_postjson for
        // plain JSON, base_postzipjson where the reply is gzip. What the server does is decided by
        // the fields the caller puts in the map.
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/register.php"), map, completion);
    }

    // '用户登陆'
    public void request_login(HashMap<String, Object> map,
                              WebMgrCompletion completion) {
        // Time is kept in whole seconds. While a login is marked as in progress, a call within 20
        // s of the last one gets an immediate reply on the caller's thread, with no request: a
        // JSONObject whose status is Error_local_already_call_login, and err 0. Example: last call
        // at 100 s, new call at 115 s, 15 <= 20, answered locally; at 121 s, 21 > 20, sent.
        long current = System.currentTimeMillis() / 1000;
        if (webState == WebConst.WLS_LOGINING) {
            if (current - tLastCallLogin <= 20) {
                Log.d("[ZOZO]", "WEBMGR state == WLS_LOGINING, "
                        + "正在登录，重复调用被忽略");
                JSONObject data = new JSONObject();
                try {
                    data.put("status", WebConst.Error_local_already_call_login);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                completion.parseJson(data, 0);
                return;
            } else {
                Log.d("[ZOZO]", "WEBMGR state == WLS_LOGINING, "
                        + "，等待时间超过20秒，允许再次登陆");
            }
        }

        // State and timestamp are set before the request is enqueued, so a second call made while
        // this one is pending hits the check above.
        webState = WebConst.WLS_LOGINING;
        tLastCallLogin = current;
        // Login replies come back gzip-compressed, so this goes through base_postzipjson and every
        // map value must be non-null.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/login.php"), map, completion);
    }

    // ‘重设密码’
    public void request_resetpwd(HashMap<String, Object> map,
                                 WebMgrCompletion completion) {

        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/rspwd.php"), map, completion);
    }

    // 上报消息id
    public void request_MsgIDWithBlock(HashMap<String, Object> map,
                                       WebMgrCompletion completion) {

        // Plain JSON reply; map values may be null and are then sent as the text "null".
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/upmsgid.php"), map, completion);
    }

    // ‘用户基本信息修改’
    public void request_UserBasicInfo(HashMap<String, Object> map,
                                      WebMgrCompletion completion) {
        // request_UserBasicInfo, request_UserShortInfo, request_SearchUser and
        // request_addFriendWithBlock all post to the same member endpoint, so only the map fields
        // the caller supplies tell these requests apart.
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/member.php"), map, completion);
    }

    // '获取用户的短信息（头像，用于通讯录创建）'
    public void request_UserShortInfo(HashMap<String, Object> map,
                                      WebMgrCompletion completion) {

        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/member.php"), map, completion);
    }

    // 搜索用户
    public void request_SearchUser(HashMap<String, Object> map,
                                   WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/member.php"), map, completion);
    }

    //'获取通讯录信息(群组及群组成员的信息) 头像缺省，用于列表点击后再获取'
    public void request_BatchUpdateUGInfo(HashMap<String, Object> map,
                                          WebMgrCompletion completion){
        // The contact and group batch comes back gzip-compressed, so every map value must be
        // non-null.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/getgf.php"), map, completion);
    }

//--- 资源上传

    // '消息图片上传'
    public void upload_MsgPic(String file, long msgid,
                              final WebMgrCompletion completion) {
        // The upload name comes from the current time in milliseconds (1234 ms gives 1234.jpg), so
        // two uploads in the same millisecond share a name. The file is read only when the body is
        // written, so a missing file shows up later as err 1, not as an exception here.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/uppicture.php");
        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        // globalkey and websession are read from Login while the body is built, so a later
        // re-login does not change a request that has already been built.
        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("msgid", "" + msgid).
                addFormDataPart("upfile", filename, fileBody).build();
        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    //  '消息语音上传' （spx）
    public void upload_Voice(String file, long msgid,
                             final WebMgrCompletion completion) {
        // Same form as upload_MsgPic, but the name ends in .spx and the part type is audio/ogg.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/upspx.php");
        final File f = new File(file);
        String filename = String.format("%d.spx", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("audio/ogg");
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("msgid", "" + msgid).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);

    }

    // '用户头像上传'
    public void upload_Avatar(String file,final WebMgrCompletion completion){
        // Same as upload_MsgPic without the msgid field: only credentials and the file part.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/upavatar.php");
        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // ‘聊吧图表上传’
    public void upload_ComLogo(HashMap<String, Object> dic, String file,
                               final WebMgrCompletion completion) {
        // The file part goes first, then every map entry as a text field via toString(), so map
        // values must be non-null. No credentials are added here; any the request carries come
        // from the map.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/uplogo.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        MultipartBody.Builder builder = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("upfile", filename, fileBody);
        for (String key : dic.keySet()) {
            builder.addFormDataPart(key, dic.get(key).toString());
        }
        okhttp3.RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // '企业轮播图片上传'
    public void upload_OA_image(String file, int index, int mode,
                                final WebMgrCompletion completion) {
        // Sends a text field named file with the value upfile next to the file part, which is also
        // named upfile. comid is read from Login's current company, so getCompany() must return a
        // company or the call throws.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/uppic.php");
        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).addFormDataPart("file", "upfile").
                addFormDataPart("mode", "" + mode).addFormDataPart("index", "" + index).
                addFormDataPart("comid", "" + Login.instance().getCompany().comid).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // 上传主办平台轮播图
    public void upload_Host_Logo(String file, int index,
                                 final WebMgrCompletion completion) {
        // Like upload_OA_image but without mode and comid, and posted to its own endpoint.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/logoup.php");
        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("file", "upfile").
                addFormDataPart("index", "" + index).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // 上传商机广告位图片
    public void upload_busi_Logo(String file, int index,
                                 final WebMgrCompletion completion) {
        // Same fields as upload_Host_Logo, posted to a different endpoint.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/buslogo.php");
        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("file", "upfile").
                addFormDataPart("index", "" + index).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();

        base_uploadfile(request, completion);
    }

    // 群组 - 创建群组 投票图片
    public void upload_RoomVoteimage(String file, final int index, int mode, long comid,
                                     final WebMgrCompletion completion) {
        // Posts to the same endpoint as upload_OA_image with the same fields, but comid is passed
        // in rather than read from Login.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/uppic.php");
        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).addFormDataPart("file", "upfile").
                addFormDataPart("index", "" + index).addFormDataPart("mode", "" + mode).
                addFormDataPart("comid", "" + comid).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // '群组 - 上传相册'
    public void upload_ROOMPHOTO_image(String file, int index, long roomid,
                                       final WebMgrCompletion completion) {
        // Identifies the target by roomid and index and sends the credentials from Login.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/upalbum.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).addFormDataPart("file", "upfile").
                addFormDataPart("index", "" + index).addFormDataPart("roomid", "" + roomid).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // 用户证书上传
    public void upload_URL_UPLOADPER_PATH_image(String file, String zsname,
                                                final WebMgrCompletion completion) {
        // zsname is sent as text; a null value is sent as the text "null" because of the
        // concatenation.
        String strurl = String.format("%s%s", "http://www.app-server.example/",
                "jxapi/uploadper.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("file", "upfile").
                addFormDataPart("zsname", "" + zsname).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // 群组 - 上传文件
    public void upload_ROOMFILE_file(String file, int index,
                                     long roomid, final WebMgrCompletion completion) {
        // Unlike the other uploads, the file keeps its own name and the part's media type is
        // worked out from its extension.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/rmupfile.php");

        // Only '/' counts as a separator, so the name is the last path segment; /x/y/report.pdf
        // gives report.pdf.
        String[] str = file.split("/");
        String pathnamr = str[str.length-1];
        String pathName = "";
        // Takes the text after the last dot: report.pdf gives pdf, a.tar.gz gives gz, and a name
        // with no dot leaves the empty string.
        if (pathnamr.contains(".")){
            String[] strings = pathnamr.split("\\.");
            pathName = strings[strings.length-1];
        }

        final File f = new File(file);
        String filename = pathnamr;
        // MediaType.parse expects a type/subtype string and returns null otherwise. A bare
        // extension such as pdf, or the empty string, therefore falls back to image/jpeg; the
        // extension becomes the type only if it already contains a slash.
        MediaType Type = MediaType.parse(pathName);
        if (Type == null){
            Type = MediaType.parse("image/jpeg");
        }
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(Type, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("file", "upfile").
                addFormDataPart("roomid", "" + roomid).
                addFormDataPart("index", "" + index).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    //  '企业认证资料上传'
    public void upload_ComZS(HashMap<String, Object> dic, String file,
                             final WebMgrCompletion completion) {
        // Same map-driven form as upload_ComLogo; map values must be non-null, and credentials
        // come only from the map.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/upoazhengshu.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        MultipartBody.Builder builder = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("upfile", filename, fileBody);
        for (String key : dic.keySet()) {
            builder.addFormDataPart(key, dic.get(key).toString());
        }
        okhttp3.RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    //  '企业基本资料图片上传'
    public void upload_CompanyPic(HashMap<String, Object> dic, String file,
                                  final WebMgrCompletion completion) {
        // Same as upload_ComZS, posted to a different endpoint.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/upzhengshu.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        MultipartBody.Builder builder = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("upfile", filename, fileBody);
        for (String key : dic.keySet()) {
            builder.addFormDataPart(key, dic.get(key).toString());
        }
        okhttp3.RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

//--- 数据相关的接口

    // '获取离线消息'
    public void fetch_OfflineMsg(HashMap<String, Object> map,
                                 WebMgrCompletion completion) {
        // Offline messages come back gzip-compressed, so every map value must be non-null.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/offmsg.php"), map, completion);

    }

    // '企业行为相关'
    public void request_CompanyAction(HashMap<String, Object> map,
                                      WebMgrCompletion completion) {
        // request_CompanyComRenZheng posts to this same endpoint; the map fields tell the two
        // apart.
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/oacom.php"), map, completion);
    }

    // 聊吧相关的
    public void request_Chatroom(HashMap<String, Object> dic,
                                 final WebMgrCompletion cmp) {
        // Same endpoint and reply handling as request_ChatRoom further down.
        String path = String.format("%s%s", "http://www.app-server.example/", "jxapi/chatroom.php");
        this.base_postjson(path, dic, cmp);
    }

    // 上传群图片
    public void request_Uproompic(HashMap<String, Object> dic,
                                  String file, final WebMgrCompletion cmp) {
        // Map-driven image upload with a fixed .jpg name; map values must be non-null.
        String path = String.format("%s%s", "http://www.app-server.example/", "jxapi/uproompic.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        MultipartBody.Builder builder = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("upfile", filename, fileBody);
        for (String key : dic.keySet()) {
            builder.addFormDataPart(key, dic.get(key).toString());
        }
        okhttp3.RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(path).post(requestBody).build();

        base_uploadfile(request, cmp);
    }

    // 创客大赛上传梦想图片
    public void request_Updreampic(HashMap<String, Object> map, String file,
                                   final WebMgrCompletion completion) {
        // Same map-driven form as request_Uproompic, posted to its own endpoint.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/updreampic.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        MultipartBody.Builder builder = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("upfile", filename, fileBody);
        for (String key : map.keySet()) {
            builder.addFormDataPart(key, map.get(key).toString());
        }
        okhttp3.RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();

        base_uploadfile(request, completion);
    }

    // 我要领取梦想头像或二维码上传
    public void request_Updreamavatartwopic(HashMap<String, Object> map,
                                            String file, final WebMgrCompletion completion) {
        // Same map-driven form as request_Updreampic, posted to its own endpoint.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/upmxavatar.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        MultipartBody.Builder builder = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("upfile", filename, fileBody);
        for (String key : map.keySet()) {
            builder.addFormDataPart(key, map.get(key).toString());
        }
        okhttp3.RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();

        base_uploadfile(request, completion);
    }

    /**
     * Like the map-driven image uploads, but names the file .mp4 and sends it as video/mp4. Its 50
     * s write timeout from base_uploadfile applies to each write, so it limits a stall rather than
     * the total upload time.
     */
    public void request_Videoup(HashMap<String, Object> map, String file,
                                final WebMgrCompletion completion) {
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/videoup.php");

        final File f = new File(file);
        String filename = String.format("%d.mp4", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("video/mp4");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody
                .create(MEDIA_TYPE_JPG, f);

        MultipartBody.Builder builder = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("upfile", filename, fileBody);
        for (String key : map.keySet()) {
            builder.addFormDataPart(key, map.get(key).toString());
        }
        okhttp3.RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();

        base_uploadfile(request, completion);
    }

    public void request_oadoczWithZip(HashMap<String, Object> dic, final WebMgrCompletion cmp) {
        // Gzip reply, so the map values must be non-null.
        String path = String.format("%s%s", "http://www.app-server.example/", "jxapi/oadocz.php");
        this.base_postzipjson(path, dic, cmp);
    }

    public void request_roominfozWithZip(HashMap<String, Object> dic, final WebMgrCompletion cmp) {
        String path = String.format("%s%s", "http://www.app-server.example/", "jxapi/roominfoz.php");
        this.base_postzipjson(path, dic, cmp);
    }

    // 通知相关
    public void request_Annoucement(HashMap<String, Object> dic, final WebMgrCompletion cmp) {
        String path = String.format("%s%s", "http://www.app-server.example/", "jxapi/oadoc.php");
        this.base_postjson(path, dic, cmp);
    }

    // 导出到excel表格
    public void request_Export(HashMap<String, Object> dic, final WebMgrCompletion cmp) {
        // This endpoint sits outside the shared API folder, but its reply is handled as plain JSON
        // like the others.
        String path = String.format("%s%s", "http://www.app-server.example/", "phpexcel/acjoinexcel.php");
        this.base_postjson(path, dic, cmp);
    }

    // 群聊相关
    public void request_Roominfo(HashMap<String, Object> dic, final WebMgrCompletion cmp) {
        // upload_AnnounImageFloder also uses this call to send the summary of uploaded room files.
        String path = String.format("%s%s", "http://www.app-server.example/", "jxapi/roominfo.php");
        this.base_postjson(path, dic, cmp);
    }


    // 请求关于企业的头像等信息
    public void request_CompanyActionWithZip(HashMap<String, Object> dic, final WebMgrCompletion cmp) {
        // Gzip counterpart of the company requests; map values must be non-null.
        String path = String.format("%s%s", "http://www.app-server.example/", "jxapi/oacomz.php");
        this.base_postzipjson(path, dic, cmp);
    }


    // 提交企业认证
    public void request_CompanyComRenZheng(HashMap<String, Object> dic,
                                           final WebMgrCompletion cmp) {
        // Same endpoint as request_CompanyAction.
        String path = String.format("%s%s", "http://www.app-server.example/", "jxapi/oacom.php");
        this.base_postjson(path, dic, cmp);
    }


    // 群组包括增删改成员
    public void request_ContactsGroupAction(HashMap<String, Object> dic,
                                            final WebMgrCompletion cmp) {
        String path = String.format("%s%s", "http://www.app-server.example/", "jxapi/group.php");
        // Plain JSON reply; one endpoint serves all group actions, chosen by the map fields.
        this.base_postjson(path, dic, cmp);
    }

    public void request_updateFriend(HashMap<String, Object> m,
                                     WebMgrCompletion completion) {

        // Plain JSON reply, as with the other friend and member calls.
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/friendmodi.php"), m, completion);
    }

    // 举报等
    public void request_ReportIllegal(HashMap<String, Object> m,
                                      WebMgrCompletion completion) {

        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/report.php"), m, completion);
    }

    public void request_RecommendUser(HashMap<String, Object> m,
                                      WebMgrCompletion completion) {

        // Gzip reply, so map values must be non-null.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/haoyoutuijian.php"), m, completion);
    }

    public void request_addFriendWithBlock(HashMap<String, Object> m,
                                           WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/member.php"), m, completion);
    }

    // 请求附近的人等：
    public void request_LBSAction(HashMap<String, Object> m,
                                  WebMgrCompletion completion) {
        // request_LBSActionWithZip below is the gzip counterpart and posts to a separate endpoint.
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/lbs.php"), m, completion);
    }

    // 请求附近的人等： 返回zip
    public void request_LBSActionWithZip(HashMap<String, Object> m,
                                         WebMgrCompletion completion) {
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/lbsz.php"), m, completion);
    }

    // 可能的朋友
    public void request_PossibleUser(HashMap<String, Object> m,
                                     WebMgrCompletion completion) {
        // Same endpoint as request_Memberz, so the two differ only in name.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/memberz.php"), m, completion);
    }

    // 商机请求
    public void request_ShangJiAction(HashMap<String, Object> m,
                                      WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/", "jxapi/shangji.php"), m,
                completion);
    }

    // 企业批量拉取
    public void request_ComppActionWithZip(HashMap<String, Object> m,
                                           WebMgrCompletion completion) {
        // Batch company data comes back gzip-compressed.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/comppz.php"), m, completion);
    }

    /**
     * Uses base_postjson's request and threading pattern but returns the raw body through
     * parseText without parsing JSON. A non-empty 2xx body gives parseText(body, 0); anything else
     * gives parseText(null, 1). Values use toString(), so they must be non-null.
     */
    public void request_CompanyHtml(HashMap<String, Object> m, final WebMgrTextCompletion completion) {

        String url = String.format("%s%s", "http://www.app-server.example/", "jxapi/comd.php");
        FormBody.Builder formBody = new FormBody.Builder();
        for (String key : m.keySet()) {
            formBody.add(key, (m.get(key)).toString());
        }
        FormBody requestBody = formBody.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WebMgr.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        completion.parseText(null, 1);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != response && response.isSuccessful()) {
                    try {
                        // final so the Runnable can capture it; string() also closes the body
                        // here.
                        final String requestData = response.body().string();
                        if (null != requestData && requestData.length() > 0) {
                            WebMgr.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    completion.parseText(requestData, 0);
                                }
                            });
                        }else {
                            WebMgr.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    completion.parseText(null, 1);
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        WebMgr.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                completion.parseText(null, 1);
                            }
                        });
                    }
                }else {
                    if (null != response) response.close();
                    WebMgr.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            completion.parseText(null, 1);
                        }
                    });
                }
            }
        });
    }

    // 时间轴等请求
    public void request_TweetsWithZip(HashMap<String, Object> m,
                                      WebMgrCompletion completion) {
        // request_Tweet_Comments posts to this same endpoint, so only the map fields tell a list
        // request from a comment request.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "api2/topiclist.php"), m, completion);
    }

    // 群组讨论区
    public void request_roomdiscuz(HashMap<String, Object> m,
                                   WebMgrCompletion completion) {
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/roomdiscuz.php"), m, completion);
    }

    public void request_seting(HashMap<String, Object> m,
                               WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/set.php"), m, completion);
    }

    public void Setz(HashMap<String, Object> m,
                               WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/setz.php"), m, completion);
    }

    // 动态点赞等请求
    public void request_Tweet_DoLike(HashMap<String, Object> m,
                                     WebMgrCompletion completion) {
        // Plain JSON reply, posted on the handler thread like every base_postjson call.
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "api2/like.php"), m, completion);
    }

    // 发布动态评论等的请求
    public void request_Tweet_DoComment(HashMap<String, Object> m,
                                        WebMgrCompletion completion) {
        // request_Tweet_DoComment, request_Tweet_DeleteTweet, request_Tweet_DoTweet and
        // upload_TweetImage share one endpoint. The three JSON calls depend on the caller's map
        // fields to tell them apart, while the upload adds type post_pic.
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "api2/topicpost.php"), m, completion);
    }

    // 发布删除动态
    public void request_Tweet_DeleteTweet(HashMap<String, Object> m,
                                          WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "api2/topicpost.php"), m, completion);
    }

    // 动态图片上传
    public void upload_TweetImage(String file, final WebMgrCompletion completion) {
        // Multipart upload to the shared post endpoint, marked with the type field post_pic.
        String strurl = String.format("%s%s", "http://www.app-server.example/",
                "api2/topicpost.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("type", "post_pic").
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // 动态发布接口
    public void request_Tweet_DoTweet(HashMap<String, Object> m,
                                      WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "api2/topicpost.php"), m, completion);
    }

    // 动态评论加载
    public void request_Tweet_Comments(HashMap<String, Object> m,
                                       WebMgrCompletion completion) {
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "api2/topiclist.php"), m, completion);
    }

    // 上传师父图片

    public void upload_ShifuImage(String file, final WebMgrCompletion completion) {
        // Sends the same post_pic type field as upload_TweetImage, but to its own endpoint.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/uphangye.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("type", "post_pic").
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // 师父晒单接口
    public void request_Shifu_ShareOrder(HashMap<String, Object> m,
                                         WebMgrCompletion completion) {
        // request_Shifu_ShareOrder and request_Shifu_ShareYingXiao post to the same endpoint.
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/share.php"), m, completion);
    }

    // 师父营销晒图的接口
    public void request_Shifu_ShareYingXiao(HashMap<String, Object> m,
                                            WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/share.php"), m, completion);
    }

    // 聊天关于师父资料等的接口
    public void request_Shifu_Template(HashMap<String, Object> m,
                                       WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/shifu.php"), m, completion);
    }

    // 修改 OA TENMPLATE
    public void request_Make_OA_TPL_Template(HashMap<String, Object> m,
                                             WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/makeoatpl.php"), m, completion);
    }

    // 反馈等的接口
    public void request_feedback_Template(HashMap<String, Object> m,
                                          WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/feedback.php"), m, completion);
    }

    // 支付
    public void request_PayWithZip(HashMap<String, Object> m,
                                   WebMgrCompletion completion) {
        // Gzip reply, so every map value must be non-null.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/payz.php"), m, completion);
    }

    // 师父批量拉取
    public void request_Shifu_TemplateZip(HashMap<String, Object> m,
                                           WebMgrCompletion completion) {
        // Gzip counterpart of request_Shifu_Template.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/shifuz.php"), m, completion);
    }

    // 审批模板批量获取
    public void request_Approval_TemplateZip(HashMap<String, Object> m,
                                             WebMgrCompletion completion) {
        // Gzip counterpart of request_Approval_Template.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/oaspz.php"), m, completion);
    }

    // 审批模板获取
    public void request_Approval_Template(HashMap<String, Object> m,
                                           WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/oasp.php"), m, completion);
    }

    // 聊吧等的附近的群
    public void request_ChatRoom(HashMap<String, Object> m,
                                 WebMgrCompletion completion) {
        // Same endpoint as request_Chatroom above.
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/chatroom.php"), m, completion);
    }

    // 聊吧等的附近的群
    public void request_ChatRoomWithZip(HashMap<String, Object> m,
                                        WebMgrCompletion completion) {
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/chatroomz.php"), m, completion);
    }

    public void request_catchDreamWithZip(HashMap<String, Object> m,
                                          WebMgrCompletion completion) {
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/dreamz.php"), m, completion);
    }

    // 商家认证上传
    public void upload_VerifyImage(String file,
                                   final WebMgrCompletion completion){
        // Only credentials and the file part are sent.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/uphyzs.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // 通知 年费等支付
    public void request_Pay(HashMap<String, Object> m,
                            WebMgrCompletion completion) {
        // request_ACTIVE, request_roomPay and request_redPacker follow this same pattern, each
        // with its own endpoint.
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/", "jxapi/pay.php"), m,
                completion);
    }

    // 年费活动支付接口
    public void request_ACTIVE(HashMap<String, Object> m,
                              WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/", "jxapi/activepay.php"), m,
                completion);
    }

    // 年费活动群支付接口
    public void request_roomPay(HashMap<String, Object> m,
                             WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/", "jxapi/votepay.php"), m,
                completion);
    }

    // 红包支付接口
    public void request_redPacker(HashMap<String, Object> m,
                               WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/", "jxapi/redpay.php"), m,
                completion);
    }

    // 商家简介上传
    public void upload_BusinessVoice(String file,
                                     final WebMgrCompletion completion) {
        // Voice upload in the same form as upload_Voice but without msgid.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/uphangyespx.php");
        final File f = new File(file);
        String filename = String.format("%d.spx", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("audio/ogg");
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // 梦想语音上传
    public void upload_dream_Voice(String file,
                                   final WebMgrCompletion completion) {
        // Same form as upload_BusinessVoice, posted to its own endpoint.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/updreamspx.php");
        final File f = new File(file);
        String filename = String.format("%d.spx", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("audio/ogg");
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // 企业语音上传
    public void upload_OA_Voice(String file,
                                   final WebMgrCompletion completion) {
        // Adds comid from Login's current company, which must be set or the call throws.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/upcomspx.php");
        final File f = new File(file);
        String filename = String.format("%d.spx", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("audio/ogg");
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("comid", "" + Login.instance().getCompany().comid).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // 聊吧获取知识媒体语音上传(方言)
    public void upload_deialect_Voice(String file,
                                final WebMgrCompletion completion) {
        // Same form as upload_BusinessVoice, posted to its own endpoint.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/updialectspx.php");
        final File f = new File(file);
        String filename = String.format("%d.spx", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("audio/ogg");
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_JPG, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    // 开发票
    public void request_Fapiao(HashMap<String, Object> m,
                                 WebMgrCompletion completion) {
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/", "jxapi/fapiao.php"), m,
                completion);
    }

    //发动态（可能含多张图片）
    public void sendTweet(Context context, ArrayList<FileData> FileUriList,long roomId, int fid){

        // Must run before uploadTweet. It binds the listener, turns on the cancel state and
        // creates fresh name, size and path lists; uploadTweet and upload_RoomFile only append to
        // these lists and never create them.
        uploradingListener = (UploadingListener) context;
        uploradingListener.canCelClicked(true);
        nameList = new ArrayList<>();
        fileSizeList = new ArrayList<>();
        picsList = new ArrayList<>();
        uploadTweet(context, FileUriList, roomId, fid);
    }

    public void uploadTweet(Context context, ArrayList<FileData> FileUriList,long roomId, int fid){

        // Runs once per upload step. Each pass scans from the start for the first FileData with an
        // empty serviceurl, starts its upload and stops. upload_RoomFile fills serviceurl on
        // success and calls back here. With files A and B: pass 1 uploads A, pass 2 uploads B, and
        // pass 3 finds none and sends the summary. serviceurl must be non-null because isEmpty()
        // is called on it.
        boolean isDeepLoop = false ;
        for(int i=0; i < FileUriList.size(); i++){
            if (FileUriList.get(i).serviceurl.isEmpty()){
                upload_RoomFile(context, FileUriList.get(i).uri, i, roomId, fid,FileUriList);
                String url = String.format("%s%s", "http://www.app-server.example/", "jxapi/rmupfile.php");
                // The local name is the last segment of the resolved path, recorded as the upload
                // starts and before its result is known.
                String []str = Global.getPath(context, FileUriList.get(i).uri).split("/");
                String pathnamr = str[str.length-1];
                nameList.add(pathnamr);
                isDeepLoop = true;
                break;
            }
        }

        // Reached only when no file is still without a server URL. That includes an empty list,
        // which sends a summary with empty names, sizes and paths.
        if (!isDeepLoop){//不需要继续深度循环，发消息
            StringBuffer fileNameBuffer = new StringBuffer();
            for (int i = 0; i < nameList.size(); i++) {
                if (i == 0) {
                    fileNameBuffer.append(nameList.get(i));
                } else {
                    // Names are joined with the three-character separator }@$, so a.pdf and b.doc
                    // give a.pdf}@$b.doc.
                    fileNameBuffer.append("}@$" + nameList.get(i));
                }
            }

            StringBuffer fileSizeBuffer = new StringBuffer();
            for (int i = 0; i < fileSizeList.size(); i++) {
                if (i == 0) {
                    fileSizeBuffer.append(fileSizeList.get(i));
                } else {
                    // Sizes are joined with commas in upload order, so 10 and 20 give 10,20.
                    fileSizeBuffer.append("," + fileSizeList.get(i));
                }
            }
            nameMessage = fileNameBuffer.toString();

            tweetFileSize = fileSizeBuffer.toString();
            // fid is passed on and ends up in the summary request as locurl.
            upload_AnnounImageFloder(tweetFileSize, nameMessage, roomId, fid);//发消息。
        }
    }

    //聊吧 -- 群聊 上传文件
    public void upload_RoomFile(Context context, Uri file, final int Index, long roomid,
                                final int fid, final ArrayList<FileData> FileUriList) {
        // Resolves the Uri to a file path with Global.getPath and uploads it; this callback is
        // where the chain moves on or stops. Any failure ends the chain: later files are not
        // uploaded and no summary is sent.
        instance().upload_ROOMFILE_file(Global.getPath(context, file), Index, roomid, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject data, int err) {
                // canCelClicked(false) runs first on every reply, success or failure.
                uploradingListener.canCelClicked(false);
                if (err == 0){
                    // Status 1 means the file was stored. Its server path and size are written
                    // into the FileData at Index, which makes the next uploadTweet pass skip it,
                    // and are appended to picsList and fileSizeList in upload order.
                    int status = data.optInt("status");
                    if (status == 1){
                        String data1 = data.optString("data");
                        String size = data.optString("size");
                        FileUriList.get(Index).serviceurl = data1;
                        FileUriList.get(Index).size = size;
                        picsList.add(data1);
                        fileSizeList.add(size);
                        // The next pass runs only when the server returned a non-empty path. It is
                        // posted to the handler rather than called directly, so it starts after
                        // this callback has returned.
                        if (data1 != null && data1.length()>0){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    uploadTweet(context, FileUriList,roomid, fid);
                                }
                            });
                        }
                    }else if(status == 301 || status == 302){
                        // 301 and 302 are logged as over the size limit and 303 to 305 as a
                        // general failure; both send upFailClicked(false). Any other status
                        // changes nothing beyond the cancel state.
                        Log.e("文件上传失败，文件大小超出了限制", "文件上传失败，文件大小超出了限制");
                        uploradingListener.upFailClicked(false);
                        return;
                    }else if (status == 303 || status == 304
                            || status == 305){
                        Log.e("文件上传失败", "文件上传失败");
                        uploradingListener.upFailClicked(false);
                        return;
                    }

                }else {
                    // err 1 covers every transport, status or parse failure reported by
                    // base_uploadfile.
                    Log.e("文件上传失败", "请检查网络");
                    uploradingListener.upFailClicked(false);
                    return;
                }
            }

            @Override
            public void done() {
            }

        });
    }

    //公告 上传多文件
    private void upload_AnnounImageFloder(String size, String name, long room, int id) {

        // Joins the server paths from picsList with commas in upload order (p1 and p2 give p1,p2)
        // and sends them with the joined names and sizes as an upfile request. The three strings
        // line up by position.
        StringBuffer buffer = new StringBuffer();
        for (int i =0;i < picsList.size(); i++){
            if (i==0){
                buffer.append(picsList.get(i));
            }else {
                buffer.append("," + picsList.get(i));
            }
        }
        uploradingListener.canCelClicked(true);

        HashMap<String, Object> map = new HashMap<>();
        map.put("type", "upfile");
        map.put("globalkey", Login.instance().globalkey);
        map.put("session", Login.instance().websession);
        map.put("url", buffer.toString());
        map.put("roomid", room);
        // The fid carried from the queue task is sent here as locurl.
        map.put("locurl", id);
        map.put("name", name);
        map.put("size", size);

        instance().request_Roominfo(map, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject data, int err) {
                // The cancel-off and complete notices go out for every outcome; upSecClicked(true)
                // then signals success only when status is 1.
                uploradingListener.canCelClicked(false);
                uploradingListener.comPleteClicked(true);
                if (err == 0) {
                    int state = data.optInt("status");
                    if (state == 1){
                        int keyId = data.optInt("data");
                        uploradingListener.upSecClicked(true);
                    }else {
                        uploradingListener.upFailClicked(false);
                    }
                }else{
                    uploradingListener.upFailClicked(false);
                }
            }

            @Override
            public void done() {
            }
        });
    }

    // 梦想编号获取梦想内容
    public void request_DreamContent(HashMap<String, Object> m,
                                     WebMgrCompletion completion){
        // Plain JSON reply; a null map value is sent as the text "null".
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/dream.php"), m, completion);
    }

    // 群聊讨论
    public void request_RoomDiscu(HashMap<String, Object> m,
                                     WebMgrCompletion completion){
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/roomdiscu.php"), m, completion);
    }

    public void request_RoomDiscuWithZip(HashMap<String, Object> m,
                                  WebMgrCompletion completion){
        // Gzip counterpart of request_RoomDiscu, using the same endpoint as request_roomdiscuz.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/roomdiscuz.php"), m, completion);
    }

    //上传活动图片
    public void upload_EventImage(String file, int index,
                             final WebMgrCompletion completion) {
        // The name is always .jpg and the type image/jpeg, whatever the file actually holds.
        String url = String.format("%s%s", "http://www.app-server.example/", "jxapi/uppicac.php");
        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());//先固定.jpg
        MediaType Type = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(Type, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("index", "" + index).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(url).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    //上传活动图片
    public void upload_EventImage2(String file, int index, int gid,
                                  final WebMgrCompletion completion) {
        // Same as upload_EventImage plus a gid field, posted to its own endpoint.
        String url = String.format("%s%s", "http://www.app-server.example/", "jxapi/upcomdis.php");
        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());//先固定.jpg
        MediaType Type = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(Type, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("index", "" + index).
                addFormDataPart("gid", "" + gid).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(url).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    //聊吧
    public void request_Community(HashMap<String, Object> m,
                               WebMgrCompletion completion){
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/community.php"), m, completion);
    }

    public void request_CommunityWithZip(HashMap<String, Object> m,
                                  WebMgrCompletion completion){
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/communityz.php"), m, completion);
    }

    public void upload_CommunityLogo(String file,
                                  final WebMgrCompletion completion){
        // Sends only credentials and the file part, with a fixed .jpg name.
        String url = String.format("%s%s", "http://www.app-server.example/", "jxapi/upcommunity.php");
        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());//先固定.jpg
        MediaType Type = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(Type, f);

        RequestBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("globalkey", "" + Login.instance().globalkey).
                addFormDataPart("session", Login.instance().websession).
                addFormDataPart("upfile", filename, fileBody).build();

        Request request = new Request.Builder().url(url).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    //红包专区接口
    public void request_Redbag(HashMap<String, Object> m,
                               WebMgrCompletion completion){
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/redbag.php"), m, completion);
    }

    public void request_RedbagWithZip(HashMap<String, Object> m,
                               WebMgrCompletion completion){
        // Gzip counterpart of request_Redbag.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/redbagz.php"), m, completion);
    }

    //面对面扫码接口
    public void request_Meet(HashMap<String, Object> m,
                             WebMgrCompletion completion){
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/meet.php"), m, completion);
    }

    // 面对面上传群图片
    public void request_UpMeetPic(HashMap<String, Object> map, String file,
                                   final WebMgrCompletion completion) {
        // Map-driven image upload; map values must be non-null, and credentials come only from the
        // map.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/upmeetpic.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        MultipartBody.Builder builder = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("upfile", filename, fileBody);
        for (String key : map.keySet()) {
            builder.addFormDataPart(key, map.get(key).toString());
        }
        RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();

        base_uploadfile(request, completion);
    }
    //面对面接口二
    public void request_MeetWithZip(HashMap<String, Object> m,
                             WebMgrCompletion completion){
        // Gzip counterpart of request_Meet.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/meetz.php"), m, completion);
    }

    //功能是活动收集接口
    public void request_FuncCollect(HashMap<String, Object> m,
                             WebMgrCompletion completion){
        // request_Func posts to this same endpoint.
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/func.php"), m, completion);
    }

    public void request_FuncCollectWithZip(HashMap<String, Object> m,
                                    WebMgrCompletion completion){
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/funcz.php"), m, completion);
    }
    //充电宝接口
    public void request_ChargeBox(HashMap<String, Object> m, final String url,
                                          WebMgrCompletion completion){
        // The caller supplies the full URL, so this is the one request method not tied to a fixed
        // endpoint; the reply is handled as plain JSON.
        this.base_postjson(url, m, completion);
    }

    //版本号接口
    public void request_Version(HashMap<String, Object> m,
                            WebMgrCompletion completion){
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/version.php"), m, completion);
    }

    public void request_Memberz(HashMap<String, Object> m,
                                WebMgrCompletion completion){
        // Same endpoint as request_PossibleUser.
        this.base_postzipjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/memberz.php"), m, completion);
    }

    //上传朋友圈封面(背景图)
    public void up_UppyqCover(HashMap<String, Object> dic, String file,
                              final WebMgrCompletion completion) {
        // Map-driven cover image upload; map values must be non-null.
        String strurl = String.format("%s%s", "http://www.app-server.example/", "jxapi/uppyqcover.php");

        final File f = new File(file);
        String filename = String.format("%d.jpg", System.currentTimeMillis());
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");
        okhttp3.RequestBody fileBody = okhttp3.RequestBody.create(MEDIA_TYPE_JPG, f);

        MultipartBody.Builder builder = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("upfile", filename, fileBody);
        for (String key : dic.keySet()) {
            builder.addFormDataPart(key, dic.get(key).toString());
        }
        okhttp3.RequestBody requestBody = builder.build();

        Request request = new Request.Builder().url(strurl).post(requestBody).build();
        base_uploadfile(request, completion);
    }

    //旅店的接口
    public void request_Hotel(HashMap<String, Object> m,
                               WebMgrCompletion completion){
        // Posts to a separate charge server instead of the main one and logs the URL under TAG.
        // request_HeziBuhuo posts to the same endpoint.
        String url = String.format("%s%s", "http://pub.charge-server.example/", "charge/charge.php");
        Log.e(TAG, "hotel_url:" + url);
        this.base_postjson(url, m, completion);
    }

    //活动单独接口
    public void request_Func(HashMap<String, Object> m,
                               WebMgrCompletion completion){
        this.base_postjson(String.format("%s%s", "http://www.app-server.example/",
                "jxapi/func.php"), m, completion);
    }

    //充电宝补货接口
    public void request_HeziBuhuo(HashMap<String, Object> m,
                             WebMgrCompletion completion){
        // Same endpoint as request_Hotel, written as one literal string.
        this.base_postjson("http://pub.charge-server.example/charge/charge.php", m, completion);
    }

    public void request_HeziReportWithZip(HashMap<String, Object> m,
                                  WebMgrCompletion completion){
        // The only gzip-reply call to the charge server, so every map value must be non-null.
        this.base_postzipjson("http://pub.charge-server.example/charge/reportz.php", m, completion);
    }
}
