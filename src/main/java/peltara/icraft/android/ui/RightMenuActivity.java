/*
 * Both buttons share one listener. Each finishes with RESULT_OK and the starting intent, with
 * finish_mode RESULT_APP_FINISH for close and RESULT_GO_HOME for home.
 */
package peltara.icraft.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import hybrid_brandsafer_lib.icraft.android.R;

import peltara.icraft.android.BaseActivity;

/**
 * The menu: home returns finish_mode RESULT_GO_HOME, close returns RESULT_APP_FINISH.
 */
public class RightMenuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_right_menu);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// Any view other than btnClose counts as home.
				intent.putExtra("finish_mode", v.getId() == R.id.btnClose
						? ResultViewActivity.RESULT_APP_FINISH : ResultViewActivity.RESULT_GO_HOME);
				setResult(RESULT_OK, intent);
				finish();
			}
		};
		findViewById(R.id.btnHome).setOnClickListener(onClickListener);
		findViewById(R.id.btnClose).setOnClickListener(onClickListener);
	}
}
