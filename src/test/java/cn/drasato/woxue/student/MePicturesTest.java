package cn.drasato.woxue.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.CropImageActivity;
import cn.drasato.woxue.student.activity.MainActivity;
import cn.drasato.woxue.student.activity.MyQRcodeActivity;
import cn.drasato.woxue.student.util.ImageUtils;
import cn.drasato.woxue.student.util.encrypt.AESX3;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** J60 sign-in QR card; J53 as far as CropImageActivity and the avatar upload it leads to. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MePicturesTest extends AppTestBase {

    @Test
    public void qrCardShowsTheStudentAndEncodesTheSignUrl() throws Exception {
        signIn();
        MyQRcodeActivity card = launch(MyQRcodeActivity.class);
        assertEquals("李明", ((TextView) card.findViewById(R.id.tvStuName)).getText().toString());
        assertEquals("BJ2015001", ((TextView) card.findViewById(R.id.tvStuNo)).getText().toString());
        assertEquals("CARD0001", ((TextView) card.findViewById(R.id.tvStuCardNo)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.ivQRcode)).getDrawable()).getBitmap();
        assertEquals(400, qr.getWidth());
        assertEquals(400, qr.getHeight());
        int[] pixels = new int[400 * 400];
        qr.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        assertEquals(pref("SIGNURL"), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(400, 400, pixels)))).getText());
    }

    @Test
    public void croppedAvatarGoesBackToTheMeTabAndUploads() throws Exception {
        signIn();
        WoXueApplication.avatar_filePath = "";
        // MeFragment hands the picked picture over as a string in "filePath"
        Bitmap picked = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
        intent.putExtra("filePath", ImageUtils.bitmapToString(picked));
        intent.putExtra("finishPullIn", true);
        CropImageActivity crop = launch(CropImageActivity.class, intent);
        click(crop, R.id.crop_confirm);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("3", main.getStringExtra("selectType"));
        byte[] png = Files.readAllBytes(new File(WoXueApplication.avatar_filePath).toPath());
        Bitmap clipped = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(clipped.getWidth(), clipped.getHeight());
        assertEquals(Color.RED, clipped.getPixel(clipped.getWidth() / 2, clipped.getHeight() / 2));

        // the upload MeFragment.onResume then sends (MeFragment joins the build with the Me tab)
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", "10001");
        params.addBodyParameter("sign", AESX3.md5(("10001" + "YOUR_SIGN_SECRET").toLowerCase()).toUpperCase());
        params.addBodyParameter("file1", new File(WoXueApplication.avatar_filePath), "image/png");
        final String[] answer = new String[1];
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://account.example/API_XdfApp/uploadAvatar", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        answer[0] = info.result;
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        answer[0] = msg;
                    }
                });
        waitFor("upload", () -> answer[0] != null);
        JSONObject result = new JSONObject(answer[0]);
        assertEquals("1", result.getString("status"));
        assertEquals(result.getString("message"),
                server.data("me").getAsJsonObject("avatars").get("10001").getAsString());
        String name = result.getString("message").substring(result.getString("message").lastIndexOf('/') + 1);
        assertArrayEquals(png, Base64.getDecoder()
                .decode(server.data("me").getAsJsonObject("avatarFiles").get(name).getAsString()));
    }
}
