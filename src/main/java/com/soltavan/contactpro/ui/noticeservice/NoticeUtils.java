/*
 * Fetches push-advertisement data from a notice server, uploads click and no-click statistics,
 * downloads and caches ad images, and keeps scheduling state in the default shared preferences.
 * The two form requests, getNoticeStr and getUploadStr, each POST a '#'-joined device description
 * from getVpsStr plus the protocol version. Each runs on a fresh HttpClient and expects a
 * gzip-compressed JSON reply, which uncompress turns into a string. paserNoticeAdData parses the
 * ad reply and reports through a Handler with MSG_RECEIVE_DATA_SUCCESS or MSG_RECEIVE_DATA_FAILE;
 * the AsyncTask wrappers at the end run it and the image downloads off the calling thread. The
 * preference accessors share their keys with the rest of the service: the saved server time anchor
 * is sent as "lst", and the statistics strings are '&'-joined lists that getUploadStr splits into
 * repeated form fields.
 */
package com.soltavan.contactpro.ui.noticeservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义推送方法工具类
 * 
 */
public class NoticeUtils {

    /**
     * 服务器主机地址
     */
    public static final String HOST = "https://notice.example:8081/message/";

    /**
     * 获取推送数据
     */
    public static final String URL_GET_DATA = HOST + "entrance?funid=1";

    /**
     * 上传统计数据
     */
    public static final String URL_UPLOAD_DATA = HOST + "entrance?funid=2";

    /**
     * 广告展示的统计参数名
     */
    public static final String SHOWPARAMS_NAME = "rst";

    /**
     * 广告没展示的统计参数名
     */
    public static final String NO_SHOWPARAMS_NAME = "est";

    /**
     * Sent as the seventh '#' field of getVpsStr through getVersionName, so it reports this
     * library's version, not the host app's version.
     */
    public static final String SDK_VERSION = "1.1";

    /**
     * 保存上传统计数据的时间
     */
    private static final String KEY_UPLOAD_DATA = "key_upload_data";

    /**
     * 保存上一次推送时间
     */
    public static final String KEY_TIME_NOTICEAD = "key5_time_noticead";

    /**
     * Holds a string taken from the server; getServerTimeAnchor reads it back for the "lst" form
     * field and yields "0" until something has been stored.
     */
    public static final String KEY_SERVERTIME_ANCHOR = "key5_servertime_anchor";

    /**
     * 保存下一次推送时间
     */
    public static final String KEY_NEXTTIME_NOTICEAD = "key5_nexttime_noticead";

    /**
     * 保存第一次推送时间
     * 
     */
    public static final String KEY_FIRST_NOTICE_TIME = "key5_first_notice_time";

    /**
     * 标记获取服务端数据是否失败过（true:失败，否则：成功）
     */
    public static final String KEY_FAIL_GETNOTICE = "key5_fail_getnotice";

    /**
     * 统计用户是否点击过推送消息（多个点击参数以&隔开）
     */
    public static final String KEY_STATISTICES_NOTICEAD = "key5_statistices_noticead";

    /**
     * 统计用户是否未点击过推送消息（多个未点击参数以&隔开）
     */
    public static final String KEY_STATISTICES_NOSHOW = "key5_statistices_noshow";

    /**
     * Used twice: as the first '#' field of getVpsStr, and as a string in the "pversion" form
     * field of both POST requests.
     */
    public static final int protocol = 2;

    /**
     * 协议版本标志
     */
    public static final String pversion = String.valueOf(protocol);

    /**
     * 获取推送数据成功
     */
    public static final int MSG_RECEIVE_DATA_SUCCESS = 1001;

    /**
     * 获取推送数据失败
     */
    public static final int MSG_RECEIVE_DATA_FAILE = 1002;

    /**
     * 上传统计数据给服务器
     */
    public static final int MSG_UPLOAD_DATA = 2001;

    /**
     * 检测安装效果报表数据
     */
    public static final int MSG_CHECK_EFFECTINSTALL = 2002;

    /**
     * Uses an explicit intent to ShowService; calling startService while that service already runs
     * delivers another start command to the same instance instead of creating a second one.
     */
    public static void StartNoticeService(Context ct) {
        Intent server = new Intent(ct, ShowService.class);
        ct.startService(server);
    }

    /**
     * 通过 ClientConnectionManager的实现类ThreadSafeClientConnManager来管理连接客户端。
     * 参数HttpParams是一个接口，其实现是 BasicHttpParams， <br>
     * 它提供了对网络链接参数的配置，诸如链接超时时间、sockec的 buffer大小等
     */
    public static final DefaultHttpClient createHttpClient() {
        // Each call builds a new client with its own connection manager, and every caller shuts
        // that manager down in finally, so a client must not be kept or reused after the request
        // that made it.
        HttpParams params = new BasicHttpParams();

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Set connection timeout and socket timeout
        int timeoutConnection = 10000;
        // 10000 ms connect timeout plus 10000 ms read timeout: a server that stays silent for
        // about 10 seconds makes execute throw an IOException, which the callers turn into a null
        // result.
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // register the schema
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        // Only http on 80 and https on 443 are registered; a port written in the URL, as in HOST,
        // overrides the scheme default, but any other scheme would be rejected by execute.
        supportedSchemes.register(new Scheme("http", sf, 80));
        supportedSchemes.register(new Scheme("https",
                SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
                supportedSchemes);

        // DefaultHttpClient隐藏了当自动执行并处理cookies、重定向、授权等事情，使用起来很方便
        return new DefaultHttpClient(ccm, params);
    }

    /**
     * 获取广告字符串
     * 
     * @return
     */
    public static String getNoticeStr(Context context, String url) {
        // Returns the decompressed body only for HTTP 200; any other status, an encoding problem
        // or an I/O failure ends in null, which paserNoticeAdData reports as a failure.
        DefaultHttpClient client = createHttpClient();
        try {
            HttpPost mhttp = new HttpPost(url);
            List<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("vps", getVpsStr(context)));
            param.add(new BasicNameValuePair("pversion", pversion));

            // On the first request no anchor is stored yet, so "lst" goes out as "0".
            String lastime = getServerTimeAnchor(context);

            param.add(new BasicNameValuePair("lst", lastime));
            // 设置编码
            mhttp.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
            // 获取返回值
            HttpResponse responce = client.execute(mhttp);
            if (responce.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = responce.getEntity();
                // The body must be gzip; a plain body makes GZIPInputStream throw an IOException,
                // which is caught below and gives null. The stream is read to its end here, before
                // finally shuts the connection down.
                String result = uncompress(entity.getContent());
                return result;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /*
     * 根据url获取数据并按json格式解析，成功时通过handler发送第一个广告，
     * 否则发送失败消息。
     */
    public static void paserNoticeAdData(Context context, String url,
            Handler handler) {
        // Blocks on the network through getNoticeStr, so it must run off the UI thread; AdDataTask
        // calls it from doInBackground.
        String content = getNoticeStr(context, url);
        if (content != null) {
            try {
                // The reply is expected to look like
                // {"header":{"data":{"status":..,"ntime":..,"nowtime":..}},"msgs":[..]}; a missing
                // header, data, status or nowtime throws a JSONException and ends in a failure
                // message.
                JSONObject result = new JSONObject(content);
                JSONObject header = result.getJSONObject("header");
                JSONObject data = header.getJSONObject("data");
                int status = data.getInt("status");
                if (status == 200) {

                    // A missing or zero ntime falls back to 15 * 60 * 1000 = 900000, fifteen
                    // minutes in milliseconds. The value travels to the handler in arg1 for both
                    // success branches.
                    int ntime = data.optInt("ntime", 15 * 60 * 1000);
                    if (ntime == 0) {
                        ntime = 15 * 60 * 1000;
                    }
                    String nowtime = data.getString("nowtime");

                    // 第一步查找msgs有没有
                    JSONArray msgs = result.optJSONArray("msgs");
                    // An absent "msgs" key still counts as success, but obj is null, so the
                    // handler has to null-check obj and can still use the interval in arg1.
                    if (msgs == null) {
                        // 没有msgs数据，直接通知成功调用，但obj传空
                        Message msg = Message.obtain();
                        msg.what = MSG_RECEIVE_DATA_SUCCESS;
                        msg.obj = null;
                        msg.arg1 = ntime;
                        handler.sendMessage(msg);
                    } else {
                        ArrayList<NoticeAdData> ads = new ArrayList<NoticeAdData>();
                        // 有内容，轮询解析
                        for (int index = 0; index < msgs.length(); index++) {
                            // The eight fields read with getString are required: one missing in
                            // any entry throws and the whole reply is reported as a failure, even
                            // when other entries were complete. Fields read with optString fall
                            // back to null.
                            JSONObject json = msgs.getJSONObject(index);

                            NoticeAdData ad = new NoticeAdData();
                            ad.setNowTime(nowtime);
                            ad.setId(json.getString("id"));
                            ad.setLogid(json.getString("logid"));
                            ad.setPushType(json.getString("push_type"));
                            ad.setPushUrl(json.getString("url"));
                            ad.setAppTitle(json.getString("app_title"));
                            ad.setNotifyTitle(json.getString("notify_title"));
                            ad.setNotifyContent(json.getString("notify_content"));
                            ad.setAppIcon(json.getString("app_icon"));
                            ad.setPackageName(json.optString("package_name",
                                    null));
                            ad.setSize(json.optString("size", null));
                            ad.setNumber(json.optString("number", null));
                            ad.setUpdateTime(json.optString("update_time",
                                    null));
                            ad.setAppContent(json
                                    .optString("app_content", null));
                            // app_preview and opkgs are optional arrays; their elements are added
                            // to the ad in array order, and a missing array leaves the ad's lists
                            // untouched.
                            JSONArray appPreviews = json
                                    .optJSONArray("app_preview");
                            if (appPreviews != null) {
                                for (int i = 0; i < appPreviews.length(); i++) {
                                    ad.addAppPreview(appPreviews.getString(i));
                                }
                            }
                            JSONArray opkgs = json.optJSONArray("opkgs");
                            if (opkgs != null) {
                                for (int i = 0; i < opkgs.length(); i++) {
                                    ad.addFilterPackage(opkgs.getString(i));
                                }
                            }
                            ads.add(ad);
                        }
                        // 取列表中的第一个广告
                        if (ads.size() != 0) {
                            Message msg = Message.obtain();
                            msg.what = MSG_RECEIVE_DATA_SUCCESS;
                            msg.obj = ads.get(0);
                            msg.arg1 = ntime;
                            handler.sendMessage(msg);
                        } else {
                            // Failure messages set only what, so arg1 stays 0 and obj stays null;
                            // handlers must not read an interval from them.
                            Message msg = Message.obtain();
                            msg.what = MSG_RECEIVE_DATA_FAILE;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    // 接收数据不成功
                    Message msg = Message.obtain();
                    // The body parsed, but header.data.status was not 200.
                    msg.what = MSG_RECEIVE_DATA_FAILE;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON or a missing required field anywhere in the reply lands here, so
                // one bad entry fails the whole batch.
                Message msg = Message.obtain();
                msg.what = MSG_RECEIVE_DATA_FAILE;
                handler.sendMessage(msg);
            }
        } else {
            // getNoticeStr returned null: network error, non-200 HTTP status or a body that was
            // not gzip.
            Message msg = Message.obtain();
            msg.what = MSG_RECEIVE_DATA_FAILE;
            handler.sendMessage(msg);
        }
    }

    /**
     * 发送统计给服务器
     * 
     * @param url
     * @param rst 点击的参数组合
     * @param est 没点击的参数组合
     * @return
     */
    public static String getUploadStr(Context context, String url, String rst,
            String est) {
        // rst and est must be non-null, because equals is called on each; the empty string is
        // their stored default.
        DefaultHttpClient client = createHttpClient();
        try {
            HttpPost mhttp = new HttpPost(url);
            List<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("vps", getVpsStr(context)));
            param.add(new BasicNameValuePair("pversion", pversion));

            // An empty string still sends one empty "rst" field, so the parameter is always
            // present. Otherwise each '&'-separated id becomes its own field: "a&b" gives rst=a
            // and rst=b.
            if (rst.equals("")) {
                param.add(new BasicNameValuePair(SHOWPARAMS_NAME, rst));
            } else {
                // split keeps inner empty pieces but drops trailing ones: "a&&b" sends a, an empty
                // field and b, while "a&" sends only a.
                String[] logid = rst.split("\\&");
                for (int i = 0; i < logid.length; i++) {
                    param.add(new BasicNameValuePair(SHOWPARAMS_NAME, logid[i]));
                }
            }

            // Same rule as rst, using the "est" parameter name for the ids that were not shown.
            if (est.equals("")) {
                param.add(new BasicNameValuePair(NO_SHOWPARAMS_NAME, est));
            } else {
                String[] nologid = est.split("\\&");
                for (int i = 0; i < nologid.length; i++) {
                    param.add(new BasicNameValuePair(NO_SHOWPARAMS_NAME,
                            nologid[i]));
                }
            }

            // 设置编码
            mhttp.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
            // 获取返回值
            HttpResponse responce = client.execute(mhttp);
            // Same outcome as getNoticeStr: the body only on HTTP 200, null for every other status
            // or exception.
            if (responce.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = responce.getEntity();
                String result = uncompress(entity.getContent());
                return result;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * 发送完数据后，解析服务器返回来的数据是否成功
     * 
     * @return
     */
    public static boolean parseUploadResult(Context context, String url,
            String rst, String est) {
        // True only when the reply arrives, parses, and header.data.status equals 200; a null
        // body, malformed JSON, a missing key or another status all give false.
        String content = getUploadStr(context, url, rst, est);
        boolean updateSuccess = false;
        if (content != null) {
            try {
                JSONObject result = new JSONObject(content);
                JSONObject header = result.getJSONObject("header");
                JSONObject data = header.getJSONObject("data");
                int status = data.getInt("status");
                if (status == 200) {
                    updateSuccess = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return updateSuccess;
    }

    /*
     * 从网络中获取字数组数据
     */
    public static byte[] GetByteBufferFormNet(String url_str) {
        // Plain GET with no form and no gzip handling: the body bytes are returned exactly as
        // received, or null for a non-200 status or an I/O error.
        DefaultHttpClient client = createHttpClient();
        try {
            HttpGet httpget = new HttpGet(url_str);
            HttpResponse responce = client.execute(httpget);
            if (responce.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = responce.getEntity();
                // The whole body is read into memory before the finally block shuts the connection
                // down.
                return EntityUtils.toByteArray(entity);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * 该方法会从应用私有的noticead目录中查找URL对应的图片，如果本地已经下载过了， 则会直接从本地中获取到图片，
     * 否则会从网络下载并保存，并且返回得到的图片。
     * 
     * @param context
     * @param url
     * @return
     */
    public static Bitmap getBitmap(Context context, String url) {
        // Reads the cache file or the network on the calling thread, so it must not run on the UI
        // thread; both AsyncTasks below call it from doInBackground.
        Bitmap bitmap = null;
        if (url != null && url.length() != 0) {
            // getDir creates the private directory if needed; Android stores it under the app's
            // data directory with an "app_" prefix.
            File dir = context.getDir("noticead", Context.MODE_PRIVATE);
            // The file name is the hex hashCode of the whole URL, an underscore, then the text
            // after the last '/': ".../img/icon.png" gives "<hash>_icon.png". The hash keeps
            // different URLs that end in the same file name apart unless their hash codes collide.
            String path = dir.getAbsolutePath() + "/" + Integer.toHexString(url.hashCode())
                    + "_" + url.substring(url.lastIndexOf("/") + 1);
            boolean isExist = FileUtils.isFileExists(path);
            byte[] b = null;
            if (isExist) {
                b = FileUtils.openFile(path);
            } else {
                b = GetByteBufferFormNet(url);
            }
            // Downloaded bytes are written to the cache only after they decode into a bitmap, so a
            // response that is not an image is never cached and is fetched again on the next call.
            if (b != null) {
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, null);
                if (bitmap != null) {
                    if (!isExist) {
                        FileUtils.saveFile(path, b);
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * 解析以|分开的String得到图片地址数组
     * 
     * @param str
     * @return
     */
    public static String[] parseBitmapUrl(String str) {
        // "a|b" gives {"a", "b"}; null or an empty string gives null rather than an empty array,
        // so callers must null-check.
        if (str != null && str.length() != 0) {
            return str.split("\\|");
        }
        return null;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null or unparsable input falls back to the current time
     * instead of failing.
     */
    public static CharSequence formatDate(String str) {
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            if (str != null) {
                date = DATE_FORMAT.parse(str);
            } else {
                date = new Date();
            }
        } catch (ParseException e) {
            date = new Date();
        }
        // Locale.CHINESE has language "zh", so every zh default locale gets the numeric
        // year-month-day form; all others get an abbreviated month name, then the day and the
        // year, separated by commas.
        if (Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
            return DateFormat.format("yyyy-MM-dd", date);
        }
        return DateFormat.format("MMM,dd,yyyy", date);
    }

    /**
     * Empty or null gives 4; text that is not a number throws NumberFormatException, which is not
     * caught here.
     */
    public static float formatGrade(String grade) {
        if (grade != null && grade.length() > 0) {
            return Float.parseFloat(grade);
        }
        return 4f;
    }

    /**
     * size is a decimal byte count that Formatter turns into a readable size; null or empty gives
     * the fixed text "1M", and text that is not a number throws NumberFormatException.
     */
    public static String formatFileSize(Context context, String size) {
        if (size != null && size.length() > 0) {
            long temp = Long.parseLong(size);
            return Formatter.formatFileSize(context, temp);
        }
        return "1M";
    }

    /**
     * getIdentifier returns 0 when the host app has no resource with this name and type; callers
     * pass the result straight on.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    /**************************************************************************
     * 以下方法保存和读取推送时间、服务端时间锚点、获取服务端数据是否失败过、用户点击统计等相关的值
     **************************************************************************/

    /**
     * 储存当前系统时间为上一次推送时间
     * 
     * @param context
     */
    public static void saveCurentTime(Context context) {
        // Stores wall-clock milliseconds, so a change of the device clock also moves this value.
        setTimeNoticead(context, System.currentTimeMillis());
    }

    /**
     * 获取上一次推送广告的时间
     * 
     * @param context
     * @return
     */
    public static long getTimeNoticead(Context context) {
        // 0 means no push time has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(
                KEY_TIME_NOTICEAD, 0);
    }

    /**
     * 保存上一次推送广告时间
     * 
     * @param context
     * @param value
     */
    public static void setTimeNoticead(Context context, long value) {
        SharedPreferences Sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // commit writes synchronously on the calling thread; its boolean result is ignored. Every
        // setter below follows the same pattern.
        Sp.edit().putLong(KEY_TIME_NOTICEAD, value).commit();
    }

    public static void setServerTimeAnchor(Context context, String value) {
        SharedPreferences Sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Sp.edit().putString(KEY_SERVERTIME_ANCHOR, value).commit();
    }

    public static String getServerTimeAnchor(Context context) {
        // The "0" default is what getNoticeStr sends as "lst" on the first request.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                KEY_SERVERTIME_ANCHOR, "0");
    }

    /**
     * 获取下一次推送时间
     * 
     * @param context
     * @return
     */
    public static long getNextTimeNoticead(Context context) {
        // 0 means no next push time has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(
                KEY_NEXTTIME_NOTICEAD, 0);
    }

    /**
     * 保存下一次推送时间
     * 
     * @param context
     * @param value
     */
    public static void setNextTimeNoticead(Context context, long value) {
        SharedPreferences Sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Sp.edit().putLong(KEY_NEXTTIME_NOTICEAD, value).commit();
    }

    /**
     * 获取第一次推送广告的时间
     * 
     * @param context
     * @return
     */
    public static long getFirstNoticead(Context context) {
        // 0 means no first push time has been recorded.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(
                KEY_FIRST_NOTICE_TIME, 0);
    }

    /**
     * 保存第一次推送时间
     * 
     * @param context
     * @param value
     */
    public static void setFirstNoticead(Context context, long value) {
        SharedPreferences Sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Sp.edit().putLong(KEY_FIRST_NOTICE_TIME, value).commit();
    }

    /**
     * 获取获取服务端数据是否失败过的标志
     * 
     * @param context
     * @return
     */
    public static boolean getFailGetNotice(Context context) {
        // Defaults to false, so a fresh install counts as never having failed.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_FAIL_GETNOTICE, false);
    }

    /**
     * 保存获取服务端数据是否失败过的标志
     * 
     * @param context
     * @param value
     */
    public static void setFailGetNotice(Context context, Boolean value) {
        // value is auto-unboxed by putBoolean, so passing null throws NullPointerException.
        SharedPreferences Sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        Sp.edit().putBoolean(KEY_FAIL_GETNOTICE, value).commit();
    }

    /**
     * 统计用户是否点击过推送消息
     * 
     * @param context
     * @return
     */
    public static String getStatisticesNoticead(Context context) {
        // The "" default matches the empty case in getUploadStr, so an untouched store uploads a
        // single empty "rst" field.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_STATISTICES_NOTICEAD, "");
    }

    /**
     * 保存用户点击过的推送消息
     * 
     * @param context
     * @param value
     */
    public static void setStatisticesNoticead(Context context, String value) {
        SharedPreferences Sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // value should be '&'-joined log ids, because getUploadStr splits on '&' to build one
        // field per id.
        Sp.edit().putString(KEY_STATISTICES_NOTICEAD, value).commit();
    }

    /**
     * 统计用户是否未点击过推送消息
     * 
     * @param context
     * @return
     */
    public static String getStatisticesNoShow(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_STATISTICES_NOSHOW, "");
    }

    /**
     * 保存用户未点击过的推送消息
     * 
     * @param context
     * @param value
     */
    public static void setStatisticesNoShow(Context context, String value) {
        SharedPreferences Sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Same '&'-joined format; getUploadStr sends it under the "est" name.
        Sp.edit().putString(KEY_STATISTICES_NOSHOW, value).commit();
    }

    /***************************************************************************
     * 以下这两个方法保存和获取上传统计数据的时间
     *************************************************************************/

    public static void SetUpdateUseInfotime(Context ct, long time) {
        // Uses a private key, so these two methods are the only way to reach the stored upload
        // time.
        SharedPreferences Sp = PreferenceManager
                .getDefaultSharedPreferences(ct);
        Sp.edit().putLong(KEY_UPLOAD_DATA, time).commit();
    }

    public static long GetUpdateUseInfotime(Context ct) {
        // 0 means statistics have never been uploaded.
        return PreferenceManager.getDefaultSharedPreferences(ct).getLong(
                KEY_UPLOAD_DATA, 0);
    }

    /**
     * 判断是否安装了指定包名的应用，未安装时返回null
     * 
     * @return
     */
    public static Context isInstallOuterPackage(Context context, String pName) {
        Context c = null;
        try {
            // createPackageContext throws NameNotFoundException for a package that is not
            // installed, which leaves c null; any installed package gives a non-null Context.
            c = context.createPackageContext(pName,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return c;
    }

    /**
     * 获取设备关联信息字符串
     * 
     * @param context
     * @return
     */
    public static String getVpsStr(Context context) {
        StringBuilder base_info = new StringBuilder();
        // Builds 15 values joined by '#' in a fixed order: protocol, platform, manufacturer and
        // model, device id, product id, resolution, SDK version, API level, SIM operator, market
        // flag, storage flag, language, region, network type and root flag. The string carries no
        // keys, so a reader splitting on '#' depends on this order.
        base_info.append(protocol).append("#").append(Get_platformversion())
                .append("#").append(getMachineUID()).append("#")
                .append(getIMEI(context)).append("#")
                .append(getProduceId(context)).append("#")
                .append(getResolution(context)).append("#")
                .append(getVersionName(context)).append("#")
                .append(getSdkLevel()).append("#")
                .append(getSimOperator(context)).append("#")
                .append(isInstallMarket(context)).append("#")
                .append(getExternalStorageState()).append("#")
                .append(getLaugage()).append("#").append(getRegion(context))
                .append("#").append(getNetWorkType(context)).append("#")
                .append(isRoot());
        return base_info.toString();
    }

    /**
     * 获取产品标识符
     * 
     * @return
     */
    public static String getProduceId(Context context) {
        // The host app must define a string resource named noticead_productId; without it
        // getResourceId returns 0 and getString throws Resources.NotFoundException.
        return context.getResources().getString(
                getResourceId(context, "noticead_productId", "string"));
    }

    /**
     * 获取platform version
     * 
     * @return
     */
    public static String Get_platformversion() {
        // The release string is appended directly after "android", with no separator.
        return "android" + android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取机型
     * 
     * @return
     */
    public static String getMachineUID() {
        String factory = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // Manufacturer and model are joined by a single space.
        return factory + " " + model;
    }

    /**
     * 获取终端imei
     * 
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        return DeviceUuidFactory.getDeviceId(context);
    }

    /**
     * 获取分辨率
     * 
     * @param context
     * @return
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels for the current orientation, joined by an underscore, so
        // rotating the device swaps the two numbers.
        return dm.widthPixels + "_" + dm.heightPixels;
    }

    /**
     * 获取SDK版本名称
     * 
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // context is ignored; the constant SDK_VERSION is returned.
        return SDK_VERSION;
    }

    /**
     * 获取系统版本对应的API级别
     * 
     * @return
     */
    public static int getSdkLevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 获取SIM卡运营商信息，如果SIM卡未就绪则返回空串
     * 
     * @param context
     * @return
     */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the MCC and MNC digits; without a ready SIM the field is an empty
        // string, which still leaves its '#' slot in getVpsStr.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return tm.getSimOperator();
        }
        return "";
    }

    /**
     * 用于判断终端有无安装Market，1：安装 0：无安装
     * 
     * @param context
     * @return
     */
    public static int isInstallMarket(Context context) {
        int result = 0;
        try {
            // Checks for the Play Store package; when it is missing the exception is printed and
            // the result stays 0.
            context.createPackageContext("com.android.vending",
                    Context.CONTEXT_IGNORE_SECURITY);
            result = 1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 返回外部存储能否读写； 1：可读写 0：不可读写
     * 
     * @return
     */
    public static int getExternalStorageState() {
        // Only MEDIA_MOUNTED counts as 1; a card mounted read-only or absent gives 0.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? 1 : 0;
    }

    /**
     * 获取终端语言设置，例如：zh
     * 
     * @return
     */
    public static String getLaugage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取地区，取值范围按照ISO 3166，例如：cn
     * 
     * @param context
     * @return
     */
    public static String getRegion(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // With a ready SIM the SIM country code is used, which Android reports in lower case;
        // otherwise the locale country is used, usually upper case, so the same region can arrive
        // in either case.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return tm.getSimCountryIso();
        } else {
            return Locale.getDefault().getCountry();
        }

    }

    /**
     * 获取网络状态方法： 0：未知联网方式 1：wifi 2：2G网络 3：3G网络 4：4G网络
     * 
     * @param context
     * @return
     */
    public static int getNetWorkType(Context context) {
        int NETWORK_TYPE_UNKNOWN = 0x0;
        int NETWORK_TYPE_WIFI = 0x1;
        int NETWORK_TYPE_2G = 0x2;
        int NETWORK_TYPE_3G = 0x3;
        int NETWORK_TYPE_4G = 0x4;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and ends in 0.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            } else if (type == ConnectivityManager.TYPE_WIMAX) {
                return NETWORK_TYPE_4G;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager manager_ = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = manager_.getNetworkType();
                // Mobile subtypes not listed here, including unknown ones, fall out of the switch
                // and return 0.
                switch (networkType) {
                // 低速移动上网 2G
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_TYPE_2G;
                // 3G
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NETWORK_TYPE_3G;
                // 4G
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_TYPE_4G;
                }
            }
        }
        return NETWORK_TYPE_UNKNOWN;
    }

    /**
     * 是否有获取root权限通过该方法实现（在PATH的各目录中查找su）
     * 
     * @return
     */
    public static int isRoot() {
        int result = 0;
        // Looks for a file named "su" in each PATH directory and stops at the first hit; only
        // existence is tested, not whether the file can be run.
        String[] paths = System.getenv("PATH").split("\\:");
        for (int i = 0; i < paths.length; i++) {
            String temp = paths[i] + File.separator
                    + "su";
            File file = new File(temp);
            if (file.exists()) {
                result = 1;
                break;
            }
        }
        return result;
    }

    /**
     * Does not close the stream; the callers release it by shutting the connection manager down.
     */
    public static String uncompress(InputStream entity) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream gunzip = new GZIPInputStream(entity);
        byte[] buffer = new byte[256];
        int n;
        // Reads 256 bytes at a time until read returns -1; with a non-empty buffer, read never
        // returns 0.
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        // toString()使用平台默认编码，也可以显式的指定如toString("GBK")
        return out.toString();
    }

    /**
     * Same buffering as uncompress but with no gzip layer, for bodies sent uncompressed.
     */
    public static String inputStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }
        return out.toString();
    }

    /**
     * 解析下次更新时间，解析失败时返回一天的毫秒数
     * */
    public static long parseNextTimeAchor(String time) {
        // 24 * 60 * 60 * 1000L = 86400000, one day in milliseconds, is returned when the text does
        // not match yyyyMMddHHmmss.
        long defalut_updatetime = 24 * 60 * 60 * 1000L;
        long result = defalut_updatetime;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date d = format.parse(time);
            // A successful parse yields an absolute epoch time, read in the device's default time
            // zone.
            long a = d.getTime();
            result = a;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Defines no onPostExecute, so the bitmap reaches a caller only through get() or a subclass
     * that overrides it.
     */
    public static class LoadIconTask extends AsyncTask<String, Integer, Bitmap> {
        private Context context;

        public LoadIconTask(Context context) {
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {// 此处接收的是url参数
            // Only the first URL is used; executing with no arguments throws
            // ArrayIndexOutOfBoundsException here.
            Bitmap result = getBitmap(context, params[0]);
            return result;
        }
    }

    /**
     * Posts its results through the given Handler, which delivers them on that handler's looper,
     * normally the main thread.
     */
    public static class AdDataTask extends
            AsyncTask<String, Integer, Void> {
        Handler handler;
        Context context;

        public AdDataTask(Context context, Handler handler) {
            this.handler = handler;
            this.context = context;
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = params[0];
            paserNoticeAdData(context, url, handler);
            return null;
        }
    }

    /**
     * Downloads and caches every URL it is given, one after another, discarding the bitmaps; the
     * returned Boolean tells whether all of them succeeded.
     */
    public static class LoadPreviewTask extends

            AsyncTask<String, Integer, Boolean> {
        private Context context;
        private Handler handler;
        /**
         * -1 until doInBackground runs; afterwards it counts the URLs that produced no bitmap.
         */
        int bitmapCount = -1;

        public LoadPreviewTask(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        /**
         * Leaves handler null.
         */
        public LoadPreviewTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... params) {// 此处接收的是url参数
            int length = params.length;
            if (length != 0) {
                bitmapCount = length;
                // With three URLs of which two decode, the count ends at 1 and the task returns
                // false; no URLs at all also gives false.
                for (int i = 0; i < length; i++) {
                    Bitmap b = getBitmap(context, params[i]);
                    if (b != null) {
                        bitmapCount--;
                    }
                }
                if (bitmapCount == 0) {
                    return true;
                }
            }
            return false;
        }
    }
}
