/*
 * Hosts a MessageFragment that shows history messages for one class: the MyClassItem from the
 * launching bundle is handed to the fragment under the same key.
 */
package cn.drasato.woxue.student.activity;

import android.os.Bundle;
import android.os.Handler;

import cn.drasato.woxue.student.BaseActivity;
import cn.drasato.woxue.student.R;
import cn.drasato.woxue.student.bean.MyClassItem;
import cn.drasato.woxue.student.fragment.MessageFragment;

/**
 *
 * 历史消息列表
 *
 */
public class ClassTeacherMessageHistoryActivity extends BaseActivity {
    private MessageFragment messageFr;
    private MyClassItem myClassItem;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classteachermessagehistory);
        initData();
    }

    private void initData() {
        // receiveBundle comes from BaseActivity, and the item is only forwarded, never read here,
        // so a missing key just passes null on to the fragment.
        myClassItem = (MyClassItem) receiveBundle.getSerializable("MyClassItem");
        messageFr = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MyClassItem", myClassItem);
        messageFr.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentLagyout, messageFr).commit();
    }

}
