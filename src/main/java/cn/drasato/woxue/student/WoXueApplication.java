/*
 * Holds app-wide state that pages share through static fields, and at startup prepares the local
 * folders and the image loader. onCreate picks the app's external files directory, or the internal
 * one when getExternalFilesDir returns null, and adds a trailing slash to form the root path. It
 * derives the file, message-picture and video folders from that root and creates them. It then
 * sets up Universal Image Loader with a downloader whose network fetch goes through xUtils
 * HttpUtils.sendSync. The static fields keep their values only for the life of the process.
 */
package cn.drasato.woxue.student;

import android.app.Application;

import cn.drasato.woxue.student.bean.DeliverAddress;
import cn.drasato.woxue.student.bean.DeliverWayItem;
import cn.drasato.woxue.student.bean.ShoppingCartList;
import cn.drasato.woxue.student.bean.ClassesContinueItem;
import cn.drasato.woxue.student.http.LogUtil;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口，保存各页面共用的状态
 */
public class WoXueApplication extends Application {
    /** 1：首次登录；2：换绑手机后的登录 */
    public static int Login_Time = 1;
    /** 未读的意见反馈条数 */
    public static int unReadFeedback = 0;
    /** 购物车里的课程数 */
    public static int shoppingcar = 0;
    /** 最近一次取到的购物车 */
    public static ShoppingCartList shoppingCartList;
    /** 确认订单时选的收货地址和配送方式 */
    public static DeliverAddress deliverAddress;
    public static DeliverWayItem deliverWayItem;
    /** 课程编码 → 已用的代金券（"0" 为未用，否则 "金额:券号"） */
    public static Map<String, String> isSelectMap = new HashMap<String, String>();
    public static boolean hasAddCoupon = false;
    /** 本地文件根目录，及其下的云盘文件、消息图片、视频缓存目录（都以 / 结尾） */
    public static String ROOT_DIR;
    public static String File_ROOT_DIR;
    public static String MESSAGE_PICTURE;
    public static String VIDEO_ROOT_DIR;

    @Override
    public void onCreate() {
        super.onCreate();
        File root = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available; the internal
        // files dir is used then, so ROOT_DIR is never built from null. Example: a dir ending in
        // /files gives ROOT_DIR .../files/ and File_ROOT_DIR .../files/file/.
        ROOT_DIR = (root != null ? root : getFilesDir()).getAbsolutePath() + "/";
        File_ROOT_DIR = ROOT_DIR + "file/";
        MESSAGE_PICTURE = ROOT_DIR + "meimage/";
        VIDEO_ROOT_DIR = ROOT_DIR + "video/";
        // mkdirs also creates missing parents and does nothing when the folder already exists, so
        // running it on every start is harmless.
        new File(File_ROOT_DIR).mkdirs();
        new File(MESSAGE_PICTURE).mkdirs();
        new File(VIDEO_ROOT_DIR).mkdirs();
        // 图片经 xUtils 取回（与其他请求同一条连接）
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        try {
                            // A new HttpUtils is made for each image and sendSync blocks; the
                            // loader calls this on its worker threads, not the UI thread.
                            return new com.lidroid.xutils.HttpUtils().sendSync(HttpRequest.HttpMethod.GET, imageUri);
                        } catch (HttpException e) {
                            // getStreamFromNetwork may only throw IOException, so the xUtils error
                            // is wrapped and the loader reports the image as failed.
                            throw new IOException(e);
                        }
                    }
                }).build());
    }
    /** 可续报的班级（按科目分组） */
    public static List<ClassesContinueItem> classesItems;
    /** 上次取到的续班学期数据的 MD5，未变时不重画 */
    public static String shoppingCartQuarter = "";
    /** 头像地址（服务器上的），未取到时为 "" */
    public static String avatar_url = "";
    /** 裁剪好、待上传的头像文件 */
    public static String avatar_filePath;
    /** 友盟推送开启、关闭后的回调 */
    public static IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
        @Override
        public void onRegistered(String registrationId) {
            // Only logs the device token; nothing is stored.
            LogUtil.d("HTTP", "push enabled, device_token=" + registrationId);
        }
    };
    public static IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {
        @Override
        public void onUnregistered(String registrationId) {
            LogUtil.d("HTTP", "push disabled, device_token=" + registrationId);
        }
    };
}
