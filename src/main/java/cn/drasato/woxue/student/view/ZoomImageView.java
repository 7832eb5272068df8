/*
 * An image view that shows the whole image centered and runs the given callback on every tap. It
 * also stores a url and lastName that it only hands back through getters.
 */
package cn.drasato.woxue.student.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 全屏看图的一页：整张图片居中显示，点一下调用 onClickCallBack（看图页由此关闭）
 */
public class ZoomImageView extends ImageView {
    private String url;
    private String lastName;

    public interface onClickCallBack {
        void clickCallBack();
    }

    public ZoomImageView(Context context, final onClickCallBack callBack, String url, String lastName) {
        super(context);
        this.url = url;
        this.lastName = lastName;
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.clickCallBack();
            }
        });
    }

    public void setUrl(String url) {
        // Only replaces the stored value; the displayed image does not change here.
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getLastName() {
        return lastName;
    }
}
