/*
 * Stand-in for the gokuai yunku SDK's PreviewActivity (office and pdf preview, not served here):
 * shows the name of the FileData extra "filedata" and, when the local file at the extra "SDPath"
 * is text, that text.
 */
package com.gokuai.yunkuandroidsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gokuai.yunkuandroidsdk.data.FileData;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileData fileData = (FileData) getIntent().getSerializableExtra("filedata");
        String sdPath = getIntent().getStringExtra("SDPath");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(fileData.getFilename());
        layout.addView(name);
        TextView text = new TextView(this);
        text.setText(textOf(sdPath));
        layout.addView(text);
        setContentView(layout);
    }

    /** The file's text when it is UTF-8 text without control bytes, else "". */
    private static String textOf(String path) {
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            String text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
            return text.matches("[^\\x00-\\x08\\x0e-\\x1f]*") ? text : "";
        } catch (Exception e) {
            return "";
        }
    }
}
