/*
 * Parses a page of messages and formats their times for the list. getListFromJSON checks the
 * status and turns the Info array into entities, using a Gson set to upper-camel field names. It
 * then reports each message id to the caller's CallBackInterface and, for a non-empty page, fires
 * its done callback. getDateFormat picks a short or long time text by comparing the message time
 * with now, and setDateFormat stores such a text on the item. Most fields start as empty strings,
 * "0" or empty lists, so keys absent from a message leave those defaults instead of null.
 */
package cn.drasato.woxue.student.bean;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 一条消息。消息列表的回应为 {"Status":"1","Info":[消息...]}，每条消息的键为字段名首字母大写
 * （MessageId、Title、LikeUsers ...）。
 */
public class MessageItemEntity {

    /** 解析消息列表时的回调：每条消息 setLastId(它的 MessageId)，收到非空的一页后 callBack() */
    public interface CallBackInterface {
        void setLastId(String lastId);

        void callBack();
    }

    /**
     * UPPER_CAMEL_CASE maps a field such as messageId to the key "MessageId", so the field names
     * here must match the server keys in that form. One Gson instance is shared across calls.
     */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    private String messageId = "";
    private String title = "";
    private String sendUserId = "";
    private String grades = "";
    private String courses = "";
    private String logoUrl = "";
    private String content = "";
    private String addDate = "";
    private String dateFormat = "";
    private String sendTimeGroup = "";
    private int msgTypeCode;
    private boolean isShowLink;
    private String linkString = "";
    private String linkUrl = "";
    private String linkPic = "";
    /**
     * Lists start empty so callers can iterate without a null check when the key is missing.
     */
    private List<String> classCodeList = new ArrayList<String>();
    private String classInSchoolId = "";
    private String teacherId = "";
    private String orderId = "";
    private String linkFullPath = "";
    private String linkHash = "";
    /**
     * Numeric-looking values default to the text "0" rather than to empty.
     */
    private String linkSize = "0";
    private String linkccId = "";
    private String linkLastView = "0";
    private String likeStatus = "0";
    private String isLike = "0";
    private List<MessageLikeUser> likeUsers = new ArrayList<MessageLikeUser>();
    private List<MessagePictureEntity> filePictures = new ArrayList<MessagePictureEntity>();
    private String messageJSON = "";

    public static List<MessageItemEntity> getListFromJSON(String json, CallBackInterface cb, Context context) {
        List<MessageItemEntity> list = new ArrayList<MessageItemEntity>();
        try {
            JSONObject obj = new JSONObject(json);
            // Any status other than "1", or a missing Info, gives an empty list without an
            // exception.
            if (obj.getString("Status").equals("1") && obj.has("Info")) {
                // Gson builds the whole array before anything is added; if it throws, the list
                // stays empty.
                List<MessageItemEntity> items = GSON.fromJson(obj.getJSONArray("Info").toString(),
                        new TypeToken<List<MessageItemEntity>>() {
                        }.getType());
                list.addAll(items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // setLastId is called in list order, so the last call carries the last message's id; a
        // caller that keeps the latest value ends with the page's last id.
        for (MessageItemEntity item : list) {
            cb.setLastId(item.getMessageId());
        }
        // The done callback fires only for a non-empty page, so an empty or failed page leaves it
        // uncalled.
        if (list.size() > 0) {
            cb.callBack();
        }
        return list;
    }

    /** 列表里显示的时间：今天的显示 "HH:mm"，今年的 "MM-dd HH:mm"，更早的 "yyyy-MM-dd" */
    public static String getDateFormat(String addDate) {
        try {
            // Input must match "yyyy-MM-dd HH:mm:ss"; anything that fails to parse comes back
            // unchanged.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(addDate);
            Calendar now = Calendar.getInstance();
            Calendar then = Calendar.getInstance();
            then.setTime(date);
            // The year is checked first because day-of-year alone would match the same day in
            // another year.
            if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
                return new SimpleDateFormat("yyyy-MM-dd").format(date);
            }
            // Same year and same day of year gives only the time, e.g. "09:05"; the same year but
            // another day gives month, day and time.
            if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
                return new SimpleDateFormat("HH:mm").format(date);
            }
            return new SimpleDateFormat("MM-dd HH:mm").format(date);
        } catch (ParseException e) {
            return addDate;
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getSendUserId() {
        return sendUserId;
    }

    public String getGrades() {
        return grades;
    }

    public String getCourses() {
        return courses;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getContent() {
        return content;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getSendTimeGroup() {
        return sendTimeGroup;
    }

    public int getMsgTypeCode() {
        return msgTypeCode;
    }

    public boolean getIsShowLink() {
        return isShowLink;
    }

    public String getLinkString() {
        return linkString;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkPic() {
        return linkPic;
    }

    public List<String> getClassCodeList() {
        return classCodeList;
    }

    public String getClassInSchoolId() {
        return classInSchoolId;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getLinkFullPath() {
        return linkFullPath;
    }

    public String getLinkHash() {
        return linkHash;
    }

    public String getLinkSize() {
        return linkSize;
    }

    public String getLinkccId() {
        return linkccId;
    }

    public String getLinkLastView() {
        return linkLastView;
    }

    public void setLinkLastView(String linkLastView) {
        this.linkLastView = linkLastView;
    }

    public String getLikeStatus() {
        return likeStatus;
    }

    public String getIsLike() {
        return isLike;
    }

    public void setIsLike(String isLike) {
        this.isLike = isLike;
    }

    public List<MessageLikeUser> getlikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(List<MessageLikeUser> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public List<MessagePictureEntity> getFilePictures() {
        return filePictures;
    }

    public String getMessageJSON() {
        return messageJSON;
    }

    @Override
    public String toString() {
        // Joins the id, title and content with single spaces.
        return messageId + " " + title + " " + content;
    }
}
