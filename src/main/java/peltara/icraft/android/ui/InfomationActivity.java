/*
 * Shows the report instructions. The title bar's back button only finishes, giving no result. The
 * home button finishes with RESULT_OK and finish_mode RESULT_GO_HOME.
 */
package peltara.icraft.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hybrid_brandsafer_lib.icraft.android.R;

import peltara.icraft.android.BaseActivity;

/**
 * How to report a counterfeit, opened from the counterfeit result. Home returns finish_mode
 * RESULT_GO_HOME to the result screen.
 */
public class InfomationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infomation);

		LinearLayout titleBar = findViewById(R.id.ll_root_top_area);
		TextView title = titleBar.findViewById(R.id.txt_common_title);
		title.setText(getString(R.string.page_title_infomation));
		title.setVisibility(View.VISIBLE);
		// The default logo gives way to the text title, and the right menu button is INVISIBLE
		// rather than GONE, so it keeps its space in the bar.
		titleBar.findViewById(R.id.ll_default_title_logo).setVisibility(View.GONE);
		titleBar.findViewById(R.id.iBtn_right_menu).setVisibility(View.INVISIBLE);
		titleBar.findViewById(R.id.iBtn_left_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result reuses the launching intent with finish_mode added; the caller reads
				// finish_mode from it.
				Intent intent = getIntent();
				intent.putExtra("finish_mode", ResultViewActivity.RESULT_GO_HOME);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
