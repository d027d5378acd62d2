// Stand-in for the Zopim chat SDK (com.zopim.android.sdk): a plain screen showing who is chatting.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        VisitorInfo info = ZopimChat.getVisitorInfo();
        if (info != null) {
            text.setText(info.getName() + "\n" + info.getEmail() + "\n" + info.getPhoneNumber());
        }
        setContentView(text);
    }
}
