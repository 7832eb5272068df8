/*
 * Tests the shared-file flow end to end: a file record as a message would carry it is handed to
 * the download screen, which saves the file, records it in the database and opens a viewer chosen
 * by the file kind. Files with no extension match are opened in the office preview, and text is
 * shown in FilePreviewActivity. The fixtures and helpers work together in order: fromMessage
 * builds a record whose uri is looked up in the stub server's file list, downloaded writes the
 * bundled sample to disk and stores the record, and pullIn starts a screen with the record as its
 * extras. Other tests cover the e-mail dialog shared by the preview and folder screens, MP3 play
 * and pause, and the bulk delete of download rows and their files.
 */
package cn.drasato.woxue.student;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drasato.woxue.student.activity.DownloadFileActivity;
import cn.drasato.woxue.student.activity.FilePreviewActivity;
import cn.drasato.woxue.student.activity.FilesListActivity;
import cn.drasato.woxue.student.activity.Mp3PlayerActivity;
import cn.drasato.woxue.student.bean.DownloadFile;
import cn.drasato.woxue.student.db.DBService;
import cn.drasato.woxue.student.fragment.SendEmailFragment;

import com.gokuai.yunkuandroidsdk.PreviewActivity;
import com.gokuai.yunkuandroidsdk.data.FileData;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** J19 preview, J20 download, J21 shared folder, J22 audio, J67's database part. */
public class FilesTest extends AppTestBase {
    /**
     * Every fixture path lives under DIR, so fromMessage can cut the file name off by the length
     * of DIR.
     */
    static final String DIR = "/共享/三年级二班/";
    static final String NOTES = DIR + "课堂笔记.txt";
    static final String MP3 = DIR + "英语听力.mp3";
    static final String PICTURE = DIR + "黑板.png";
    static final String PDF = DIR + "复习提纲.pdf";

    /**
     * Reads the bundled sample that stands for a shared path, picked by resource from the path's
     * extension, and returns its bytes.
     */
    private static byte[] sample(String fullPath) throws Exception {
        InputStream in = FilesTest.class.getResourceAsStream("/files/" + resource(fullPath));
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        in.close();
        return bytes;
    }

    /**
     * Maps a path to its bundled sample by extension: ".txt", ".mp3" and ".png" have their own
     * files, and any other ending falls back to outline.pdf. For example, PICTURE ends in ".png"
     * and gives "blackboard.png".
     */
    private static String resource(String fullPath) {
        return fullPath.endsWith(".txt") ? "notes.txt" : fullPath.endsWith(".mp3") ? "listening.mp3"
                : fullPath.endsWith(".png") ? "blackboard.png" : "outline.pdf";
    }

    /**
     * Scans the stub server's "files" array for the entry whose "fullpath" equals the given path
     * and returns its "uri".
     */
    private String uriOf(String fullPath) {
        for (JsonElement e : server.data("files").getAsJsonArray("files")) {
            if (e.getAsJsonObject().get("fullpath").getAsString().equals(fullPath)) {
                return e.getAsJsonObject().get("uri").getAsString();
            }
        }
        // A path the server does not list gives null, leaving the record without a URL.
        return null;
    }

    /** The DownloadFile MessageAdapter builds for a shared file not yet downloaded, with C1's uri. */
    private DownloadFile fromMessage(String fullPath) throws Exception {
        DownloadFile df = new DownloadFile();
        // State "0" marks the file as not yet on the device; downloaded switches it to "1".
        df.setState("0");
        // For NOTES this leaves "课堂笔记.txt", the part after DIR.
        df.setFileName(fullPath.substring(DIR.length()));
        df.setFullPath(fullPath);
        df.setFileHash("hash-" + resource(fullPath));
        // The size is the sample's byte count written as a decimal string, so it matches what the
        // download will really write.
        df.setFileSize(String.valueOf(sample(fullPath).length));
        df.setShowPicture("yun_file");
        df.setUserId("10001");
        df.setUrl(uriOf(fullPath));
        return df;
    }

    /** A file downloaded earlier: saved and recorded; returned as MessageAdapter reads it back. */
    private DownloadFile downloaded(String fullPath) throws Exception {
        DownloadFile df = fromMessage(fullPath);
        // Saves under the same name the download screen uses, so the record and the file on disk
        // agree.
        File file = new File(WoXueApplication.File_ROOT_DIR + df.getFileName());
        Files.write(file.toPath(), sample(fullPath));
        df.setState("1");
        df.setFileSDPath(file.getPath());
        DBService.getInstance(RuntimeEnvironment.getApplication()).insertItemDownloadFile(df);
        // Returns the row as read back from the database rather than the record built here, so
        // tests see exactly what was stored.
        return DBService.getInstance(RuntimeEnvironment.getApplication()).getItemDownloadFile("10001", fullPath);
    }

    /** Starts a screen as pullInActivity does. */
    private <T extends Activity> T pullIn(Class<T> type, Bundle extras) {
        // Every screen started this way gets finishPullIn set to true, along with the caller's
        // extras.
        extras.putBoolean("finishPullIn", true);
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras));
    }

    private Bundle with(DownloadFile df) {
        Bundle b = new Bundle();
        b.putSerializable("DownloadFile", df);
        return b;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * An opened file must be an ACTION_VIEW intent whose data is the file's Uri and whose type is
     * the expected MIME type.
     */
    private void assertOpened(Intent intent, String path, String type) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(path)), intent.getData());
        assertEquals(type, intent.getType());
    }

    /** Opens the e-mail dialog with the view, enters the address and sends; returns the mail intent. */
    private Intent sendByEmail(Activity activity, int button, String name) throws Exception {
        click(activity, button);
        settle();
        // The dialog is found through its fragment tag "EmailDialog" after settle has let the
        // fragment show.
        Dialog dialog = ((SendEmailFragment) activity.getFragmentManager().findFragmentByTag("EmailDialog")).getDialog();
        TextView file = (TextView) dialog.findViewById(R.id.send_email_file);
        assertEquals(name, file.getText().toString());
        // drawn in the dialog's own text colour, readable on its background
        TypedArray theme = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        assertEquals(theme.getColorStateList(0).getDefaultColor(), file.getCurrentTextColor());
        theme.recycle();
        ((TextView) dialog.findViewById(R.id.send_email_address)).setText("liming");
        dialog.findViewById(R.id.send_email_send).performClick();
        waitForToast(string(R.string.email_invalid));
        ((TextView) dialog.findViewById(R.id.send_email_address)).setText("liming@example.com");
        dialog.findViewById(R.id.send_email_send).performClick();
        // The valid address leads to an ACTION_SENDTO intent addressed through a mailto Uri, with
        // the shown name as its subject.
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:liming@example.com"), mail.getData());
        assertEquals(name, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        return mail;
    }

    @Test
    public void downloadedTextFileIsSavedRecordedAndShown() throws Exception {
        signIn();
        DownloadFileActivity download = pullIn(DownloadFileActivity.class, with(fromMessage(NOTES)));
        assertEquals("课堂笔记.txt", text(download, R.id.download_file_title_content));
        // The notes sample is 82 bytes, and the size label shows it as "82B".
        assertEquals("82B", text(download, R.id.download_file_size));
        // The viewer intent is taken first; by then the download is complete, so the bar reads 100
        // and the screen is finishing.
        Intent next = nextStarted();
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.download_file_progress_bar)).getProgress());
        assertTrue(download.isFinishing());
        File saved = new File(WoXueApplication.File_ROOT_DIR + "课堂笔记.txt");
        assertArrayEquals(sample(NOTES), Files.readAllBytes(saved.toPath()));
        DownloadFile row = DBService.getInstance(download).getItemDownloadFile("10001", NOTES);
        assertEquals("1", row.getState());
        assertEquals(saved.getPath(), row.getFileSDPath());

        // A .txt file goes to FilePreviewActivity, which shows the file's whole text.
        assertEquals(FilePreviewActivity.class.getName(), next.getComponent().getClassName());
        FilePreviewActivity preview = launch(FilePreviewActivity.class, next);
        assertEquals("课堂笔记.txt", text(preview, R.id.title));
        assertEquals("三年级二班课堂笔记\n第一课：分数的加减法。\n同分母分数相加，分母不变，分子相加。\n",
                text(preview, R.id.textPreview));
    }

    @Test
    public void downloadWithoutASizeStillOpens() throws Exception {
        signIn();
        DownloadFile pdf = fromMessage(PDF);
        // With no size, the download must still run and open both a PDF (office preview, checked
        // by its filedata name) and a text file.
        pdf.setFileSize(null);
        pullIn(DownloadFileActivity.class, with(pdf));
        assertEquals("复习提纲.pdf", ((FileData) nextStarted().getSerializableExtra("filedata")).getFilename());
        DownloadFile notes = fromMessage(NOTES);
        notes.setFileSize(null);
        pullIn(DownloadFileActivity.class, with(notes));
        assertEquals("课堂笔记.txt", text(follow(FilePreviewActivity.class), R.id.title));
    }

    @Test
    public void downloadedPdfOpensInTheOfficePreview() throws Exception {
        signIn();
        pullIn(DownloadFileActivity.class, with(fromMessage(PDF)));
        Intent next = nextStarted();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("复习提纲.pdf", ((FileData) next.getSerializableExtra("filedata")).getFilename());
        assertEquals(WoXueApplication.File_ROOT_DIR + "复习提纲.pdf", next.getStringExtra("SDPath"));
        assertEquals("1", DBService.getInstance(RuntimeEnvironment.getApplication())
                .getItemDownloadFile("10001", PDF).getState());
    }

    @Test
    public void failedOrUnsafeDownloadSaysSoAndRecordsNothing() throws Exception {
        signIn();
        DownloadFile missing = fromMessage(NOTES);
        // A path the server doesn't list, with a URL it can't serve, so the download fails.
        missing.setFullPath(DIR + "丢失.txt");
        missing.setUrl("http://pan.example/download/missing.txt");
        pullIn(DownloadFileActivity.class, with(missing));
        waitForToast("下载失败！");

        // Clears the first toast so the second wait has to see a new "下载失败！" rather than the old
        // one.
        ShadowToast.reset();
        DownloadFile unsafe = fromMessage(NOTES);
        unsafe.setFullPath(DIR + "不安全.txt");
        // A name that climbs out of the download directory is refused with the same failure toast.
        unsafe.setFileName("../课堂笔记.txt");
        DownloadFileActivity download = pullIn(DownloadFileActivity.class, with(unsafe));
        waitForToast("下载失败！");
        settle();
        // On failure the screen stays open instead of finishing.
        assertFalse(download.isFinishing());
        assertNull(DBService.getInstance(download).getItemDownloadFile("10001", DIR + "丢失.txt"));
        assertNull(DBService.getInstance(download).getItemDownloadFile("10001", DIR + "不安全.txt"));
        // Neither attempt may leave a file in the files directory or in ROOT_DIR, nor a database
        // row for either path.
        assertFalse(new File(WoXueApplication.File_ROOT_DIR + "课堂笔记.txt").exists());
        assertFalse(new File(WoXueApplication.ROOT_DIR + "课堂笔记.txt").exists());
    }

    @Test
    public void previewOfADownloadedTextOpensItElsewhereAndSendsItByEmail() throws Exception {
        signIn();
        // Registers txt as text/plain so the open intent can carry a MIME type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        DownloadFile df = downloaded(NOTES);
        FilePreviewActivity preview = pullIn(FilePreviewActivity.class, with(df));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.textLayout).getVisibility());
        assertTrue(text(preview, R.id.textPreview).startsWith("三年级二班课堂笔记"));

        click(preview, R.id.openBtn);
        assertOpened(nextStarted(), df.getFileSDPath(), "text/plain");

        // The mail body must carry the file's full shared path, not just its name.
        Intent mail = sendByEmail(preview, R.id.sendEmailBtn, "课堂笔记.txt");
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(NOTES));
    }

    @Test
    public void openingAFileNotYetDownloadedDownloadsItThenOpensIt() throws Exception {
        signIn();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // A record still in state "0" is previewed before it exists on the device.
        FilePreviewActivity preview = pullIn(FilePreviewActivity.class, with(fromMessage(PICTURE)));
        assertEquals("黑板.png", text(preview, R.id.title));
        click(preview, R.id.openBtn);
        DownloadFileActivity download = follow(DownloadFileActivity.class);
        // Opening such a file hands it to the download screen with IsOpen "true" and the server's
        // URL for blackboard.png, and the preview screen finishes.
        assertEquals("true", download.receiveBundle.getString("IsOpen"));
        assertEquals("http://pan.example/download/blackboard.png",
                ((DownloadFile) download.receiveBundle.getSerializable("DownloadFile")).getUrl());
        assertTrue(preview.isFinishing());

        // Once the download is done, a fresh preview opens the saved picture with the image/png
        // type.
        follow(FilePreviewActivity.class);
        assertOpened(nextStarted(), WoXueApplication.File_ROOT_DIR + "黑板.png", "image/png");
    }

    @Test
    public void sharedFolderShowsItsNameAndIsSentByEmail() throws Exception {
        signIn();
        Bundle b = new Bundle();
        // The folder screen takes the path to send in SendEmailFullPath and the name to show in
        // SendEmailContent.
        b.putString("SendEmailFullPath", DIR);
        b.putString("SendEmailContent", "三年级二班");
        FilesListActivity folder = pullIn(FilesListActivity.class, b);
        assertEquals("三年级二班", text(folder, R.id.files_list_name));
        Intent mail = sendByEmail(folder, R.id.files_list_send_email, "三年级二班");
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(DIR));
    }

    @Test
    public void downloadedMp3PlaysAndPauses() throws Exception {
        signIn();
        DownloadFile df = downloaded(MP3);
        // Gives the saved MP3 a 1000 ms duration with no preparation delay, so the shadow player
        // can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(df.getFileSDPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the player the screen creates, so the test can read its playing state.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        Mp3PlayerActivity mp3 = pullIn(Mp3PlayerActivity.class, with(df));
        assertEquals("英语听力.mp3", text(mp3, R.id.mp3_player_name));
        // Playback starts as soon as the screen opens.
        assertTrue(player[0].isPlaying());

        // Each press of the play button toggles playback, and its label shows the action the next
        // press will take.
        click(mp3, R.id.mp3_player_play);
        assertFalse(player[0].isPlaying());
        assertEquals(string(R.string.mp3_play), text(mp3, R.id.mp3_player_play));
        click(mp3, R.id.mp3_player_play);
        assertTrue(player[0].isPlaying());
        assertEquals(string(R.string.mp3_pause), text(mp3, R.id.mp3_player_play));
    }

    @Test
    public void deleteDownloadFileAllRemovesTheRowsAndFiles() throws Exception {
        // No sign-in is needed because this works on the database and the files directly.
        DownloadFile notes = downloaded(NOTES);
        DownloadFile mp3 = downloaded(MP3);
        DBService db = DBService.getInstance(RuntimeEnvironment.getApplication());
        // Clearing all download rows must also delete each row's saved file.
        db.deleteDownloadFileAll();
        assertNull(db.getItemDownloadFile("10001", NOTES));
        assertNull(db.getItemDownloadFile("10001", MP3));
        assertFalse(new File(notes.getFileSDPath()).exists());
        assertFalse(new File(mp3.getFileSDPath()).exists());
    }
}
