package com.belleto.qihong.activity.baking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;

/**
 * Baking screen. Its right title-bar image opens ShareBakeActivity.
 */
public class BakeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bake);
        setTitle("烘焙");
        findView();
        registerListener();
    }

    private void findView() {
    }


    private void registerListener() {
        setRightImageRight(R.drawable.ic_share_xh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BakeActivity.this,ShareBakeActivity.class);
                startActivity(i);
            }
        });
    }

}
