/*
 * Renders the helper's message feed, inflating a fresh row for every position. A date header
 * appears only on the first row of each send-time group. The icon comes from a link image URL, or
 * else from the message title and type code. When a message has a link, tapping its link area
 * routes through the hosting BaseActivity's sendBundle and pullInActivity. A non-blank link URL
 * opens the web view, and otherwise type codes 1, 4 and 8 open a recommendation list or course
 * page, the payment result, or the sign-in result. The context must therefore be a BaseActivity.
 */
package cn.drasato.woxue.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.activity.PaySuccessActivity;
import cn.drasato.woxue.student.activity.RecommendLessonActivity;
import cn.drasato.woxue.student.activity.SignInSuccessfullyActivity;
import cn.drasato.woxue.student.activity.WebViewActivity;
import cn.drasato.woxue.student.bean.MessageItemEntity;
import cn.drasato.woxue.student.util.SharedPreferencesUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *  我学小助手的adapter
 */
public class WoXueHelperAdapter extends BaseAdapter{
    private Context context;
    private List<MessageItemEntity> dataList;
    private LayoutInflater flater;

    public WoXueHelperAdapter(Context context,List<MessageItemEntity> dataList){
        this.context=context;
        flater=LayoutInflater.from(context);
        this.dataList=dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MessageItemEntity, so callers of getItem get an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MessageItemEntity entity=dataList.get(position);
        // convertView is never reused; each call inflates a new row, so no state from earlier rows
        // carries over.
        View view=flater.inflate(R.layout.item_woxuehelper,null);
        TextView content=(TextView)view.findViewById(R.id.content);
        TextView content1=(TextView)view.findViewById(R.id.content1);
        // An empty content string hides both text views. Otherwise both get the same text, and the
        // link case below hides one of them again.
        if(entity.getContent().equals("")){
            content.setVisibility(View.GONE);
            content1.setVisibility(View.GONE);
        }else {
            content.setText(entity.getContent());
            content1.setText(entity.getContent());
        }
        TextView dateFormat=(TextView)view.findViewById(R.id.dateFormat);
        TextView dateFormatMonth=(TextView)view.findViewById(R.id.dateFormatMonth);
        // Rows are grouped by comparing with the previous row's send-time group. INVISIBLE keeps
        // the header's space so the rows stay aligned, e.g. two consecutive "今天" rows show the
        // header only on the first.
        if(position>0&&dataList.get(position-1).getSendTimeGroup().equals(entity.getSendTimeGroup())){
            dateFormat.setVisibility(View.INVISIBLE);
            dateFormatMonth.setVisibility(View.INVISIBLE);
        }else {
            // The "今天" group (today) is shown whole with the month field hidden.
            if(entity.getSendTimeGroup().trim().equals("今天")){
                dateFormat.setText(entity.getSendTimeGroup());
                dateFormatMonth.setVisibility(View.INVISIBLE);
            }else {
                // Other groups are split after two characters, e.g. "0312" shows "03" and "12". A
                // group shorter than two characters throws here.
                String dtStr=entity.getSendTimeGroup();
                dateFormat.setText(dtStr.substring(0,2));
                dateFormatMonth.setText(dtStr.substring(2));
            }
        }
        ImageView pic=(ImageView)view.findViewById(R.id.pic);
        if(entity.getLinkPic()!=null&&!entity.getLinkPic().equals("")){
            String picStr=entity.getLinkPic().trim();
            // A link picture is loaded only if it contains "http"; otherwise the icon keeps the
            // layout's default.
            if(picStr.contains("http")){
                 ImageLoader.getInstance().displayImage(picStr, pic);
            }
        }else {
            // Messages titled as the helper pick their icon from type codes 2 and 4 and fall back
            // to the school icon. Other titles set an icon only for codes 1 and 4.
            if(entity.getTitle().trim().equals("我学小助手")){
                if(entity.getMsgTypeCode()==2){
                    pic.setImageResource(R.drawable.message_continueclass);
                }else if(entity.getMsgTypeCode()==4){
                    pic.setImageResource(R.drawable.message_paysuccess);
                }else {
                    pic.setImageResource(R.drawable.message_school);
                }
            }else {
                if(entity.getMsgTypeCode()==1){
                    pic.setImageResource(R.drawable.message_class);
                }else if(entity.getMsgTypeCode()==4){
                    pic.setImageResource(R.drawable.message_paysuccess);
                }
            }
        }
        TextView linkString=(TextView)view.findViewById(R.id.linkString);
        linkString.setText(entity.getLinkString());
        LinearLayout linkLayout=(LinearLayout)view.findViewById(R.id.linkLayout);
        // With a link shown, the first content view is hidden while content1 stays, and only then
        // does the link area get a click listener.
        if(entity.getIsShowLink()){
            content.setVisibility(View.GONE);
            linkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-blank link URL takes priority over every type-code route.
                    if(!entity.getLinkUrl().trim().equals("")){
                        ((BaseActivity)context).sendBundle.putString("UrlString", entity.getLinkUrl());
                        ((BaseActivity)context).sendBundle.putString("Type", "1");
                        ((BaseActivity) context).pullInActivity(WebViewActivity.class);
                    }else {
                        if(entity.getMsgTypeCode()==1){
                            // More than one class code opens the recommendation list with all
                            // codes. Otherwise a course URL is built from the first code, which
                            // throws if the list is empty.
                            if(entity.getClassCodeList().size()>1){
                                ((BaseActivity)context).sendBundle.putStringArrayList("classCodeList", (ArrayList<String>)entity.getClassCodeList());
                                ((BaseActivity)context).sendBundle.putString("schoolId", entity.getClassInSchoolId());
                                ((BaseActivity)context).sendBundle.putString("teacherId", entity.getTeacherId());
                                ((BaseActivity)context).pullInActivity(RecommendLessonActivity.class);
                            }else {
                                // The course URL carries the teacher id, the school id, the first
                                // class code and the stored access token, or an empty token if
                                // none is saved.
                                String accessToken = SharedPreferencesUtils.getPrefString(context, "ACCESSTOKEN", "");
                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append("http://portal.example//Mobile_BusinessHall_Lesson/course?");
                                stringBuffer.append("teacherCode=" + entity.getTeacherId());
                                stringBuffer.append("&schoolId=" + entity.getClassInSchoolId());
                                stringBuffer.append("&classCode=" + entity.getClassCodeList().get(0));
                                stringBuffer.append("&accessToken=" + accessToken);
                                ((BaseActivity)context).sendBundle.putString("UrlString",  stringBuffer.toString());
                                ((BaseActivity)context).sendBundle.putString("Type", "1");
                                ((BaseActivity)context).pullInActivity(WebViewActivity.class);
                            }
                        }else if(entity.getMsgTypeCode()==4){
                            ((BaseActivity)context).sendBundle.putString("orderId", entity.getOrderId());
                            ((BaseActivity) context).pullInActivity(PaySuccessActivity.class);
                        }else if(entity.getMsgTypeCode()==8){//8 电子签到
                            ((BaseActivity)context).sendBundle.putString("SignInSuccessfullyInfo",entity.getMessageJSON());
                            ((BaseActivity) context).pullInActivity(SignInSuccessfullyActivity.class);
                        }
                    }
                }
            });
        }else {
            // Rows without a link hide the whole link area, and the content view stays visible.
            linkLayout.setVisibility(View.GONE);
        }
        return view;
    }
    /**
     * Swaps the list reference only; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setData(List<MessageItemEntity> dataList){
        this.dataList=dataList;
    }
}
