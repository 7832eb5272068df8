/* Stand-in for xUtils 2's RequestParams (not served here): form fields and files of a request. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] {name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    /** The MIME type is not sent (files go as application/octet-stream). */
    public void addBodyParameter(String name, File file, String mimeType) {
        fileParams.put(name, file);
    }

    public List<String[]> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
