/*
 * Lays out up to nine message thumbnails as rows of FitImageViews inside a vertical LinearLayout.
 * Only the three-argument constructor stores the context and picture list. setPictures then builds
 * everything in one pass: it gathers full paths, extensions and hashes; creates one image per
 * entry; loads each from a file recorded in DBService or downloads the thumb and records it; and
 * finally arranges the images into rows. Tapping an image passes the gathered lists and its index
 * through the activity's sendBundle to MessagePicturesActivity.
 */
package cn.drasato.woxue.student.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.WoXueApplication;
import cn.drasato.woxue.student.activity.MessagePicturesActivity;
import cn.drasato.woxue.student.bean.DownloadFile;
import cn.drasato.woxue.student.bean.MessagePictureEntity;
import cn.drasato.woxue.student.db.DBService;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NinePictureView extends LinearLayout {

    private Context context;
    /**
     * Empty by default, so a view made by the layout constructors builds nothing in setPictures.
     */
    private List<MessagePictureEntity> peList = new ArrayList<MessagePictureEntity>();
    /**
     * urlList, lastNameList and hashList run parallel to peList: index i holds entry i's full
     * path, extension and hash, and the three travel together to the viewer.
     */
    private List<String> urlList = new ArrayList<String>();
    private List<String> lastNameList = new ArrayList<String>();
    private List<String> hashList = new ArrayList<String>();
    /**
     * Image views in peList order, used to fill the rows at the end of setPictures.
     */
    private List<FitImageView> pictureList = new ArrayList<FitImageView>();
    private String messageId = "";

    public NinePictureView(Context context) {
        super(context);
    }

    public NinePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NinePictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NinePictureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The only constructor that sets context; the others leave it null, so a non-empty list needs
     * this one.
     */
    public NinePictureView(Context ctx, List<MessagePictureEntity> list, String messageId) {

        super(ctx);
        context = ctx;
        peList = list;
        this.messageId = messageId;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Each call appends to the lists and adds new rows, so calling it a second time doubles both.
     */
    public void setPictures() {
        for (int i = 0; i < peList.size(); i++) {
            urlList.add(peList.get(i).getFullPath());
            String nameStr = peList.get(i).getFullPath();
            // The extension is the text after the last dot; for example, ".../abc.jpg" gives
            // "jpg", and a path with no dot yields the whole path.
            nameStr = nameStr.split("\\.")[nameStr.split("\\.").length - 1];
            lastNameList.add(nameStr);
            hashList.add(peList.get(i).getHash());
        }

        for (int i = 0; i < peList.size(); i++) {

            LayoutInflater flater = LayoutInflater.from(context);
            LinearLayout ll = (LinearLayout) flater.inflate(R.layout.item_messagepicture, null);
            final FitImageView fitPic = (FitImageView) ll.getChildAt(0);

            // The image is detached from its inflated parent, because a view that still has a
            // parent cannot be added to a row later.
            ViewGroup pr = (ViewGroup) fitPic.getParent();
            if (pr != null) {
                pr.removeAllViews();
            }
            LinearLayout.LayoutParams layoutParams;
            // A single picture gets its own size limits and no new layout params. Multi-picture
            // layouts use 74 by 74 dp cells with 4 dp top and right margins.
            if (peList.size() == 1) {
                fitPic.setMaxValueInDp(0, 120);

            } else {

                fitPic.setMaxValueInDp(74, 74);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, dip2px(context, 4), dip2px(context, 4), 0);
                fitPic.setLayoutParams(layoutParams);
            }


            final String pUrl = peList.get(i).getThumb();
            final String pFileName = peList.get(i).getHash() + "_small." + lastNameList.get(i);
            final String pHash = peList.get(i).getHash();
            final String pFullPath = peList.get(i).getFullPath();
            final int position = i;

            // Every image shares the same lists and differs only in position, which the viewer
            // receives as the picture to open on.
            fitPic.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    ((BaseActivity) context).sendBundle.putStringArrayList("URLList", (ArrayList<String>) urlList);
                    ((BaseActivity) context).sendBundle.putStringArrayList("LastNameList", (ArrayList<String>) lastNameList);
                    ((BaseActivity) context).sendBundle.putStringArrayList("HashList", (ArrayList<String>) hashList);
                    ((BaseActivity) context).sendBundle.putInt("Position", position);
                    ((BaseActivity) context).pullInActivity(MessagePicturesActivity.class);
                    ((BaseActivity) context).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            });

            // An existing record for this hash decides the source: reuse its file if it still
            // decodes, otherwise download again into the same path.
            final DownloadFile dbFile = DBService.getInstance(context).getMessagePictureDownloadFile(pHash, false);
            if (dbFile != null) {
                Bitmap bit = BitmapFactory.decodeFile(dbFile.getFileSDPath());
                if (bit != null) {
                    fitPic.setImageBitmap(bit);
                } else {
                    // The record exists but its file is missing or cannot be decoded: re-download
                    // to the recorded path and insert a fresh record on success.
                    HttpUtils http = new HttpUtils();
                    http.download(pUrl, dbFile.getFileSDPath(), true, false,
                            new RequestCallBack<File>() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {

                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> fileInfo) {

                                    Bitmap bitmap = BitmapFactory.decodeFile(dbFile.getFileSDPath());
                                    if (bitmap != null) {
                                        fitPic.setImageBitmap(bitmap);
                                        DownloadFile downloadFile = new DownloadFile();
                                        downloadFile.setFileHash(pHash);
                                        downloadFile.setFileName(pFileName);
                                        downloadFile.setFileSDPath(dbFile.getFileSDPath());
                                        downloadFile.setState("1");
                                        downloadFile.setFileType("MessagePicture_Small");
                                        // The stored size is the decoded bitmap's byte count in
                                        // memory, not the file's length on disk.
                                        downloadFile.setFileSize(Integer.toString(bitmap.getByteCount()));
                                        downloadFile.setFullPath(pFullPath);
                                        String userId = SharedPreferencesUtils.getPrefString(context, "USERID", "");
                                        downloadFile.setUserId(userId);
                                        DBService.getInstance(context).insertMessagePictureDownloadFile(downloadFile);
                                    }
                                }
                            });
                }

            } else {

                // With no record, the file is named hash + "_small." + extension inside the
                // picture folder.
                final String filePath = WoXueApplication.MESSAGE_PICTURE + pFileName;
                // If the name resolves outside the picture folder (for example, a hash containing
                // ../), nothing is downloaded. The blank image is still added here, and continue
                // skips the add below so it is not added twice.
                if (!isInPictureFolder(filePath)) {
                    pictureList.add(fitPic);
                    continue;
                }

                HttpUtils http = new HttpUtils();
                http.download(pUrl, filePath, true, false, new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> fileInfo) {

                        // A null decode after download means nothing is shown and nothing is
                        // recorded.
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (bitmap != null) {
                            fitPic.setImageBitmap(bitmap);
                            DownloadFile downloadFile = new DownloadFile();
                            downloadFile.setFileHash(pHash);
                            downloadFile.setFileName(pFileName);
                            downloadFile.setFileSDPath(filePath);
                            downloadFile.setState("1");
                            downloadFile.setFileType("MessagePicture_Small");
                            downloadFile.setFileSize(Integer.toString(bitmap.getByteCount()));
                            downloadFile.setFullPath(pFullPath);
                            String userId = SharedPreferencesUtils.getPrefString(context, "USERID", "");
                            downloadFile.setUserId(userId);
                            DBService.getInstance(context).insertMessagePictureDownloadFile(downloadFile);
                        }

                    }
                });
            }

            pictureList.add(fitPic);

        }

        // Arrangement by count: one image is added directly, four form a two-by-two grid, and 2, 3
        // or 5 to 9 fill rows of three. A count of zero or above nine adds no views.
        if (peList.size() == 1) {
            addView(pictureList.get(0));
        } else if (peList.size() == 4) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(pictureList.get(0));
            layout.addView(pictureList.get(1));
            addView(layout, param);
            LinearLayout layout1 = new LinearLayout(context);
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            layout1.addView(pictureList.get(2));
            layout1.addView(pictureList.get(3));
            addView(layout1, param);
        } else if (peList.size() == 2 || peList.size() == 3 || peList.size() >= 5 && peList.size() <= 9) {

            // The row count is n/3 rounded up; for example, 7 gives 2 plus 1 for the remainder,
            // producing rows of 3, 3 and 1.
            int cnt = peList.size() / 3;
            if (peList.size() % 3 != 0)
                cnt++;
            if (cnt <= 0)
                cnt = 1;

            for (int i = 0; i < cnt; i++) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                for (int j = 0; j < 3; j++) {
                    // This bound stops the last row short when n is not a multiple of three.
                    if (i * 3 + j < pictureList.size()) {
                        layout.addView(pictureList.get(i * 3 + j));
                    }
                }
                addView(layout, param);
            }
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links, so the check sees where the file actually
     * lands. The trailing separator stops a sibling such as .../pictures2 from matching a base of
     * .../pictures. An IOException counts as outside.
     */
    private boolean isInPictureFolder(String path) {
        try {
            String base = new File(WoXueApplication.MESSAGE_PICTURE).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 4 dp at density
        // 2.75 gives 11.5, truncated to 11.
        return (int) (dpValue * scale + 0.5f);
    }

}
