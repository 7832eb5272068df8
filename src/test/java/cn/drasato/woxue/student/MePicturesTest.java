/*
 * Tests the "me" screens that draw pictures, with native graphics so bitmaps hold real pixels: the
 * sign-in QR card, the me tab of MainActivity and changing the avatar. The QR card's bitmap is
 * decoded with ZXing and must give back the stored sign-in URL. The me tab is opened through
 * MainActivity with selectType "3"; its avatar is compared with the image the stub server holds,
 * and each row must start its screen. The avatar is changed by picking a gallery picture, cropping
 * it in CropImageActivity and uploading it. The server must then keep a square image and the tab
 * must show it. The last test holds the upload reply until the me tab has been destroyed and
 * checks the failure toast still appears.
 */
package cn.drasato.woxue.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.CropImageActivity;
import cn.drasato.woxue.student.activity.FeedbackActivity;
import cn.drasato.woxue.student.activity.MainActivity;
import cn.drasato.woxue.student.activity.MoreOptionsActivity;
import cn.drasato.woxue.student.activity.MyClassActivity;
import cn.drasato.woxue.student.activity.MyOrderActivity;
import cn.drasato.woxue.student.activity.MyQRcodeActivity;
import cn.drasato.woxue.student.activity.MyScheduleActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

import stub.server.BackendServer;

/** J60 sign-in QR card; J52 the me tab; J53 a new avatar from the gallery through CropImageActivity. */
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
        // The code is drawn as a 400 × 400 bitmap, and all its pixels are passed to the decoder.
        assertEquals(400, qr.getWidth());
        assertEquals(400, qr.getHeight());
        int[] pixels = new int[400 * 400];
        qr.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        // Decoding the drawn code must return exactly the SIGNURL preference.
        assertEquals(pref("SIGNURL"), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(400, 400, pixels)))).getText());
    }

    private MainActivity openMeTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // selectType "3" makes MainActivity open on the me tab.
        return launch(MainActivity.class, intent.putExtra("selectType", "3"));
    }

    /**
     * Returns the bitmap an ImageView shows, or null while it shows a drawable of another kind,
     * which lets waitFor poll until an image has loaded.
     */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Clicks a row, checks the next started intent targets the given screen, and returns it for
     * further checks.
     */
    private Intent opens(MainActivity main, int row, Class<?> screen) throws Exception {
        click(main, row);
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void meTabShowsTheProfileAndItsRowsOpenTheirScreens() throws Exception {
        String token = signIn();
        // Clearing the stored avatar URL and path makes the tab load the server's default.png.
        WoXueApplication.avatar_url = "";
        WoXueApplication.avatar_filePath = "";
        final MainActivity main = openMeTab();
        assertEquals("李明", ((TextView) main.findViewById(R.id.fragment_me_nike_name)).getText().toString());
        final ImageView avatar = (ImageView) main.findViewById(R.id.fragment_me_my_photo);
        waitFor("the avatar", () -> shown(avatar) != null);
        // The server keeps avatar images as Base64 text; the default one is decoded and compared
        // by width and top-left pixel.
        byte[] seeded = Base64.getDecoder().decode(server.data("me").getAsJsonObject("avatarFiles").get("default.png").getAsString());
        Bitmap expected = BitmapFactory.decodeByteArray(seeded, 0, seeded.length);
        assertEquals(expected.getWidth(), shown(avatar).getWidth());
        assertEquals(expected.getPixel(0, 0), shown(avatar).getPixel(0, 0));
        waitFor("the unread dot", () -> main.findViewById(R.id.fragment_me_suggestion_feedback_redicon).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_option_code_signin_rl).getVisibility());

        assertEquals("finished", opens(main, R.id.fragment_me_my_order_rl, MyOrderActivity.class).getStringExtra("Type"));
        opens(main, R.id.fragment_me_my_schedule_rl, MyScheduleActivity.class);
        opens(main, R.id.fragment_me_class_resource_rl, MyClassActivity.class);
        // The study-course link is the server page with the access token appended.
        assertEquals("http://app.example//Mobile_Student_Home/story?accessToken=" + token,
                opens(main, R.id.fragment_me_study_course_rl, WebViewActivity.class).getStringExtra("UrlString"));
        opens(main, R.id.more_option_code_signin_rl, MyQRcodeActivity.class);
        opens(main, R.id.fragment_me_suggestion_feedback_rl, FeedbackActivity.class);
        opens(main, R.id.fragment_me_icon, MoreOptionsActivity.class);

        // a student without a sign-in URL (as BJ2016002): no sign-in code row
        prefs("SIGNURL", "");
        assertEquals(View.GONE, openMeTab().findViewById(R.id.more_option_code_signin_rl).getVisibility());
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndShownOnTheMeTab() throws Exception {
        signIn();
        WoXueApplication.avatar_url = "";
        WoXueApplication.avatar_filePath = "";
        MainActivity main = openMeTab();
        click(main, R.id.fragment_me_my_photo);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's first button starts the gallery pick.
        menu.getContentView().findViewById(R.id.btn_OnClick).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery answers with a red 600x400 picture
        Bitmap picked = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the PNG's file Uri as the pick result, which leads on to the crop screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        CropImageActivity crop = follow(CropImageActivity.class);
        click(crop, R.id.crop_confirm);
        MainActivity back = follow(MainActivity.class);
        // After cropping, MainActivity comes back with the me tab checked and reports success.
        assertEquals(R.id.main_tab_me, ((RadioGroup) back.findViewById(R.id.main_tabs)).getCheckedRadioButtonId());
        waitForToast("头像修改成功!");

        // the server keeps the clipped square as the new avatar, and the me tab shows it
        String url = server.data("me").getAsJsonObject("avatars").get("10001").getAsString();
        byte[] png = Base64.getDecoder().decode(server.data("me").getAsJsonObject("avatarFiles")
                .get(url.substring(url.lastIndexOf('/') + 1)).getAsString());
        Bitmap kept = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The stored image is square and red at its centre, so the crop came from the red picture.
        assertEquals(kept.getWidth(), kept.getHeight());
        assertEquals(Color.RED, kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2));
        final ImageView avatar = (ImageView) back.findViewById(R.id.fragment_me_my_photo);
        // Waits until the tab shows the new image, red in its corner, and checks the app now holds
        // the new URL.
        waitFor("the new avatar", () -> shown(avatar) != null && shown(avatar).getPixel(0, 0) == Color.RED);
        assertEquals(url, WoXueApplication.avatar_url);
    }

    @Test
    public void avatarUploadAnsweredAfterTheMeTabIsGoneStillToasts() throws Exception {
        signIn();
        final CountDownLatch gone = new CountDownLatch(1);
        // The upload reply is held until the latch opens and then reports failure with status "0".
        server.route("/API_XdfApp/uploadAvatar", r -> {
            gone.await();
            return BackendServer.text("{\"status\":\"0\",\"message\":\"上传失败\"}");
        });
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clipped.png");
        // A one-byte file is enough to send; the reply is a failure anyway.
        Files.write(picture.toPath(), new byte[] {1});
        WoXueApplication.avatar_filePath = picture.getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectType", "3");
        // The activity is started and taken all the way to destroyed while the upload is still
        // waiting.
        Robolectric.buildActivity(MainActivity.class, intent).setup().pause().stop().destroy();
        // Only after the activity is destroyed is the reply released, and the failure toast must
        // still appear.
        gone.countDown();
        waitForToast("头像修改失败!");
    }
}
