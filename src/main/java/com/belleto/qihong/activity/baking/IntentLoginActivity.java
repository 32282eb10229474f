/*
 * Hosts a MineFragment in flContainer with the title bar hidden, passing it the argument
 * EXTRA_KEY_BOOLEAN set to true.
 */
package com.belleto.qihong.activity.baking;

import android.os.Bundle;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.fragment.MineFragment;

public class IntentLoginActivity extends BaseActivity {

	private MineFragment mineFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intent_login);
		setUp();
		initData();
	}

	private void setUp() {
		isHeaderTitleBarVisible(false);
	}

	private void initData() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("EXTRA_KEY_BOOLEAN", true);
		mineFragment = new MineFragment();
		// Arguments are attached before the fragment is added, because setArguments is not allowed
		// once the fragment is added and its state is saved.
		mineFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.flContainer, mineFragment).commit();
	}

}
