/*
 * Account-cancellation screen that only inflates its layout and sets the title text to "账号注销".
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.os.Bundle;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.hd.R;

public class CancellationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation);
        setTitleText("账号注销");
    }
}
