/*
 * Shows the outcome of a product authenticity check that an earlier screen passes in through its
 * intent. onCreate reads the result code, view type and company code, and reduces the code to a
 * band held in RESULT_VALUE. It then builds one of two layouts: initUI for timeouts and bands
 * below 600, or initUI_second for a read result in band 600. The band sets the icon, the title,
 * the message rows and the labels and actions of the two bottom buttons. Screens opened from here
 * are started with REQUEST_PROCESS_FINISH, and onActivityResult passes their finish mode on to
 * this screen's caller before closing.
 */
package peltara.icraft.android.ui;

import ImageLoader.ImageLoader_2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsavia.BSTag.BSTagContants;

import hybrid_brandsafer_lib.icraft.android.R;

import peltara.icraft.android.BaseActivity;
import peltara.icraft.android.ui.data.CertDataInfo;
import peltara.icraft.android.utill.AppPreferenceManager;
import peltara.icraft.android.utill.DLog;
import peltara.icraft.android.utill.Funcs;
import peltara.icraft.android.utill.Vars;

import java.io.File;

public class ResultViewActivity extends BaseActivity {

	/**
	 * Values of the "RESULTVIEW_TYPE" extra. A missing extra counts as TIMEOUT, which always shows
	 * the generic try-again screen, whatever the result code.
	 */
	public static final int RESULT_VIEW_TYPE_TIMEOUT = 2000;
	public static final int RESULT_VIEW_TYPE_READ_RESULT = 2001;

	// ERROR_CODE
	private static final int CERT_RESULT_GENUINE = 100; // 정품
	private static final int CERT_RESULT_COUNTERFEIT = 200; // 정품미등록, 위조품
	private static final int CERT_RESULT_REVALIDATION = 300; // 재인증 요망(네트워크 연결 실패, 서버 장애 등)
	private static final int CERT_RESULT_EXPRIRED = 400; // 인증 유효기간 만료(정품 파일 위조)
	private static final int CERT_RESULT_INVAILD = 500; // 정품파일 손상 / 적용 받지 않는 제품
	/**
	 * Base of the last band, which also takes every code of 600 or more. With a read result it
	 * selects initUI_second instead of initUI.
	 */
	private static final int CERT_RESULT_RETRY = 600;

	/**
	 * Set from the intent in onCreate before any layout is built. initUI reads it both to choose
	 * its branch and inside its Home click handler.
	 */
	private int result_view_type = RESULT_VIEW_TYPE_TIMEOUT;

	// Test Value //

	private float mMatchingThreshold2;
	/**
	 * These values and mDebugCount are filled from the intent only when Vars.DEV_DEBUG_MODE is on.
	 * Otherwise they stay 0, yet they are still written into the debug log text.
	 */
	private float mMatchingValue2;
	private float mEdgeRectRatio;

	private int mDebugCount;
	/**
	 * Stays null unless debug mode decoded an image in onCreate, so both layouts skip ImageView01
	 * when it is null.
	 */
	private Bitmap bitmap;

	private static final String TAG = ResultViewActivity.class.getSimpleName();

	private ImageView ImageView01;

	/**
	 * Required. onCreate dereferences it straight away, and goInfomationActivity forwards it under
	 * the same RESULT_DATA key.
	 */
	private CertDataInfo certDataInfo;

	private TextView txt_common_title;

	private ImageButton mBtnBack;
	private ImageButton mBtnRight;

	private TextView mTxtResultTitle;

	private LinearLayout mBtnGoBack;
	private LinearLayout mBtnHome;

	private TextView txtTestLog;

	private ImageView mIv_company_logo;

	private TextView mTxt_company_name, mTxt_company_homepage, mTxt_company_disp;

	private ImageView mIv_result_icon;

	private LinearLayout mLl_companyInfo, mLl_revalidation_msg, mLl_compny_arae, mLl_content_arae,
			mLl_company_homepage_arae;

	/**
	 * Null when the intent carries no COMPANY_CODE. Each comparison checks for null first and then
	 * falls back to the general title strings.
	 */
	private String mCompanyCode = null;

	/**
	 * Request code for every activity started from here. onActivityResult acts only on results
	 * that carry it.
	 */
	public static final int REQUEST_PROCESS_FINISH = 1000;

	/**
	 * finish_mode values handed back to this screen's caller through setResult. A returned intent
	 * with no finish_mode is read as RESULT_GO_HOME.
	 */
	public static final int RESULT_GO_HOME = 1001;
	public static final int RESULT_APP_FINISH = 1002;

	/**
	 * Holds the band used for all display decisions. It is overwritten with the band that the
	 * received code counts in (250 as 200, 700 as 600); a code below 100, such as a missing one,
	 * leaves it at 300, so the user is asked to check again.
	 */
	private int RESULT_VALUE = CERT_RESULT_REVALIDATION;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent iData = getIntent();
		result_view_type = iData.getIntExtra("RESULTVIEW_TYPE", RESULT_VIEW_TYPE_TIMEOUT);
		certDataInfo = iData.getParcelableExtra("RESULT_DATA");
		mCompanyCode = iData.getStringExtra("COMPANY_CODE");

		DLog.e("HCI", " >>> mCompanyCode : " + mCompanyCode);

		// The intent must carry RESULT_DATA; this line dereferences it without a check. A code
		// counts by its band (250 as 200, 700 as 600); a code below 100 leaves RESULT_VALUE at its
		// default of 300.
		switch (Math.min(certDataInfo.getCert_result() / 100 * 100, CERT_RESULT_RETRY)) {

			case CERT_RESULT_GENUINE:
				RESULT_VALUE = CERT_RESULT_GENUINE;
				break;
			case CERT_RESULT_COUNTERFEIT:
				RESULT_VALUE = CERT_RESULT_COUNTERFEIT;
				break;
			case CERT_RESULT_REVALIDATION:
				RESULT_VALUE = CERT_RESULT_REVALIDATION;
				break;
			case CERT_RESULT_EXPRIRED:
				RESULT_VALUE = CERT_RESULT_EXPRIRED;
				break;
			case CERT_RESULT_INVAILD:
				RESULT_VALUE = CERT_RESULT_INVAILD;
				break;
			case CERT_RESULT_RETRY:
				RESULT_VALUE = CERT_RESULT_RETRY;
				break;

		}

		if (Vars.DEV_DEBUG_MODE) {
			mMatchingThreshold2 = iData.getFloatExtra("getMatchingThreshold2", 0);
			mMatchingValue2 = iData.getFloatExtra("getMatchingValue2", 0);
			mEdgeRectRatio = iData.getFloatExtra("getEdgeRectRatio", 0);
			mDebugCount = iData.getIntExtra("DebugCount", 0);

			// An absent array leaves bitmap null, and decodeByteArray also returns null for bytes
			// it cannot decode.
			byte[] byteArray = iData.getByteArrayExtra("TEST_VALUE_BITMAP");

			if (byteArray != null) {
				bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			}

		}

		// A timeout always gets initUI, even in band 600, where initUI's default branch shows the
		// generic message. The second branch is reached only for a non-timeout view type in band
		// 600. For example, code 650 with a read result gives band 600 and leads to initUI_second.
		if (result_view_type == RESULT_VIEW_TYPE_TIMEOUT || RESULT_VALUE < CERT_RESULT_RETRY) {
			initUI();
		} else if (RESULT_VALUE >= CERT_RESULT_RETRY) {
			initUI_second();

		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The child's finish_mode is copied onto this screen's own launch intent and returned with
		// RESULT_OK, so the caller learns whether to go home or close the app. A null intent or
		// any other finish_mode leaves this screen open.
		switch (requestCode) {
			case REQUEST_PROCESS_FINISH:
				if (data != null) {

					int finish_mode = data.getIntExtra("finish_mode", RESULT_GO_HOME);

					switch (finish_mode) {
						case RESULT_GO_HOME:
							Intent intent = getIntent();
							intent.putExtra("finish_mode", RESULT_GO_HOME);
							setResult(RESULT_OK, intent);
							finish();
							break;
						case RESULT_APP_FINISH:
							Intent intent1 = getIntent();
							intent1.putExtra("finish_mode", RESULT_APP_FINISH);
							setResult(RESULT_OK, intent1);
							finish();
							break;
					}

				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each time this screen is destroyed, it removes HYBRID.png from the Vars.ROOT_PATH folder
		// on external storage. A file that does not exist is skipped.
		File pagerFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Vars.ROOT_PATH + "HYBRID.png");
		if (pagerFile != null && pagerFile.exists()) {
			pagerFile.delete();
		}
	}

	/**
	 * Must run after setContentView, because every view is looked up inside ll_root_top_area of
	 * the layout just set. The listener is attached only to the back button, which closes the
	 * screen with no result. The right menu button is set INVISIBLE, so it still takes up its
	 * space in the bar.
	 */
	private void initTitleBar() {

		txt_common_title = findViewById(R.id.ll_root_top_area)
				.findViewById(R.id.txt_common_title);

		mBtnBack = findViewById(R.id.ll_root_top_area)
				.findViewById(R.id.iBtn_left_back);

		mBtnRight = findViewById(R.id.ll_root_top_area)
				.findViewById(R.id.iBtn_right_menu);

		View.OnClickListener onClickTitle = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.iBtn_right_menu) {
					goRightMenuActivity();
				} else if (v.getId() == R.id.iBtn_left_back) {
					finish();
				}

			}
		};

		txt_common_title.setText(getString(R.string.page_title_result));
		txt_common_title.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_root_top_area).findViewById(R.id.ll_default_title_logo).setVisibility(
				View.GONE);

		mBtnBack.setOnClickListener(onClickTitle);
		mBtnRight.setVisibility(View.INVISIBLE);

	}

	/**
	 * Builds the main layout. With RESULT_VIEW_TYPE_READ_RESULT, the band picks the icon, title,
	 * message rows and button roles. Any other view type goes to the default branch with the
	 * generic try-again text. Band 600 never reaches the read-result branches, because onCreate
	 * sends that case to initUI_second.
	 */
	private void initUI() {
		setContentView(R.layout.activity_resultview);

		initTitleBar();

		mLl_companyInfo = findViewById(R.id.ll_companyInfo);

		mLl_revalidation_msg = findViewById(R.id.ll_revalidation_msg);

		mIv_result_icon = findViewById(R.id.iv_result_icon);
		mTxtResultTitle = findViewById(R.id.txtResultTitle);

		mLl_compny_arae = findViewById(R.id.ll_compny_arae);
		mLl_content_arae = findViewById(R.id.ll_content_arae);
		mLl_company_homepage_arae = findViewById(R.id.ll_company_homepage_arae);

		mIv_company_logo = findViewById(R.id.iv_company_logo);
		mTxt_company_name = findViewById(R.id.txt_company_name);
		mTxt_company_homepage = findViewById(R.id.txt_company_homepage);
		mTxt_company_disp = findViewById(R.id.txt_company_disp);

		mBtnHome = findViewById(R.id.btnHome);
		mBtnGoBack = findViewById(R.id.btnGoBack);

		txtTestLog = findViewById(R.id.txtTestLog);
		ImageView01 = findViewById(R.id.ImageView01);

		// The debug panel is shown only in debug mode. Even so, its log text is set in the
		// read-result branch whatever the mode.
		if (Vars.DEV_DEBUG_MODE) {
			findViewById(R.id.ll_debug_view).setVisibility(View.VISIBLE);
		}

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int id = v.getId();

				// Go-back is visible only in band 200 with a read result. There it is relabelled
				// as report and opens InfomationActivity with the result data.
				if (id == R.id.btnGoBack) {

					goInfomationActivity();
				} else if (id == R.id.btnHome) {

					// A timeout, or band 200, 300 or 500, closes the screen with no result set.
					// Bands 100 and 400 return RESULT_OK with RESULT_GO_HOME. RESULT_VALUE is
					// always an exact band base, so these range tests act as equality checks. For
					// example, 300 falls in the first range, 200 up to but not including 400.
					if (result_view_type == RESULT_VIEW_TYPE_TIMEOUT) {
						finish();

					} else if ((RESULT_VALUE >= CERT_RESULT_COUNTERFEIT && RESULT_VALUE < CERT_RESULT_EXPRIRED)
							|| (RESULT_VALUE >= CERT_RESULT_INVAILD && RESULT_VALUE < CERT_RESULT_RETRY)) {
						finish();
					} else {
						Intent intent = getIntent();
						intent.putExtra("finish_mode", RESULT_GO_HOME);
						setResult(RESULT_OK, intent);
						finish();
					}

				}

			}
		};

		mBtnGoBack.setOnClickListener(onClickListener);
		mBtnHome.setOnClickListener(onClickListener);

		switch (result_view_type) {
			case RESULT_VIEW_TYPE_READ_RESULT:

				// These fields hold 0 here unless debug mode read them in onCreate.
				String str_log = "Standard value : " + mMatchingThreshold2
						+ ", Result : " + mMatchingValue2 + ","
						+ "\nmEdgeRectRatio : " + mEdgeRectRatio + "\n"
						+ " >>>>> Read Cound : " + mDebugCount;

				txtTestLog.setText(str_log);

				DLog.e("HCI", " * ResultViewActivity >>>> RESULT_VALUE : " + RESULT_VALUE);

				// Band 100. The company block is filled only when the result carries a company_ci
				// value; otherwise the revalidation message is shown in its place.
				if (RESULT_VALUE >= CERT_RESULT_GENUINE && RESULT_VALUE < CERT_RESULT_COUNTERFEIT) {

					// 정품
					mIv_result_icon.setImageResource(R.drawable.icon_result_a);

					if (mCompanyCode != null && mCompanyCode.equals(BSTagContants.COMPANY_PAPARECIPE_STR)) {
						mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_genuine_paparecipe_html)));
					} else {
						mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_genuine_html)));
					}

					if (certDataInfo.getCompany_ci() != null) {

						// 서버 이미지 Url
						String imgurl = Funcs.getServerUrl(
								Funcs.getPreference_ServerMode(ResultViewActivity.this),
								AppPreferenceManager.getTimeoutFlag(ResultViewActivity.this),
								certDataInfo.getCompany_ci());

						ImageLoader_2 imgLoader = new ImageLoader_2(ResultViewActivity.this);
						imgLoader.DisplayImage(imgurl, R.drawable.result_empty_img, mIv_company_logo);

						// Picks the name and description by UI language. Any language other than
						// Korean, English or Chinese falls back to the English fields. A
						// description that is null or the literal text "null" hides the whole
						// content area.
						String strLanguage = getResources().getConfiguration().locale
								.getLanguage();
						if (strLanguage.equals("ko") || strLanguage.equals("ko_KR")) {
							mTxt_company_name.setText(certDataInfo.getCompany_kr_name());
							if (certDataInfo.getCompany_kr_desc() != null
									&& !certDataInfo.getCompany_kr_desc().equals("null")) {
								mTxt_company_disp.setText(certDataInfo.getCompany_kr_desc());
							} else {
								mLl_content_arae.setVisibility(View.GONE);
							}

						} else if (strLanguage.equals("en") || strLanguage.equals("en_US")) {
							mTxt_company_name.setText(certDataInfo.getCompany_en_name());
							if (certDataInfo.getCompany_en_desc() != null
									&& !certDataInfo.getCompany_en_desc().equals("null")) {
								mTxt_company_disp.setText(certDataInfo.getCompany_en_desc());
							} else {
								mLl_content_arae.setVisibility(View.GONE);
							}

						} else if (strLanguage.equals("zh") || strLanguage.equals("zh_CN")) {
							mTxt_company_name.setText(certDataInfo.getCompany_zh_name());

							if (certDataInfo.getCompany_zh_desc() != null
									&& !certDataInfo.getCompany_zh_desc().equals("null")) {
								mTxt_company_disp.setText(certDataInfo.getCompany_zh_desc());
							} else {
								mLl_content_arae.setVisibility(View.GONE);
							}

						} else {
							mTxt_company_name.setText(certDataInfo.getCompany_en_name());
							if (certDataInfo.getCompany_en_desc() != null
									&& !certDataInfo.getCompany_en_desc().equals("null")) {
								mTxt_company_disp.setText(certDataInfo.getCompany_en_desc());
							} else {
								mLl_content_arae.setVisibility(View.GONE);
							}

						}

						// company_url must be non-null here. Only the text before its first line
						// break is shown, so "a\nb" displays as "a".
						mTxt_company_homepage.setText(certDataInfo.getCompany_url().split("\n")[0]);

						mLl_companyInfo.setVisibility(View.VISIBLE);

						mLl_revalidation_msg.setVisibility(View.GONE);

					} else {
						mLl_companyInfo.setVisibility(View.GONE);

						mLl_revalidation_msg.setVisibility(View.VISIBLE);

					}

					// No report button is shown for a genuine result. Home gets the white style
					// and the go-home label, and its click returns RESULT_GO_HOME.
					mBtnGoBack.setVisibility(View.GONE);

					mBtnHome.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
					((ImageView) mBtnHome.findViewById(R.id.iv_home_drawable_icon))
							.setImageResource(R.drawable.result_home_btn_selector);
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText))
							.setText(getString(R.string.result_page_action_go_home));

				} else if (RESULT_VALUE >= CERT_RESULT_COUNTERFEIT
						&& RESULT_VALUE < CERT_RESULT_REVALIDATION) {

					// 정품미등록, 위조품
					// 위조품 입니다.

					mIv_result_icon.setImageResource(R.drawable.icon_result_b);

					// Band 200. A paparecipe company code gets its own title, and the three detail
					// rows of the revalidation message are rewritten with counterfeit texts.
					if (mCompanyCode != null && mCompanyCode.equals(BSTagContants.COMPANY_PAPARECIPE_STR)) {
						mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_not_be_product_paparecipe_html)));
					} else {
						mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_not_be_product_html)));
					}

					// 회사 정보 숨김
					mLl_companyInfo.setVisibility(View.GONE);

					// 재인증 msg 표시
					mLl_revalidation_msg.setVisibility(View.VISIBLE);

					((TextView) findViewById(R.id.txt_result_revalidation_under_msg_detail_01))
							.setText(getString(R.string.result_revalidation_under_msg_detail_counterfeit_msg_1));

					((TextView) findViewById(R.id.txt_result_revalidation_under_msg_detail_02))
							.setText(getString(R.string.result_revalidation_under_msg_detail_counterfeit_msg_2));

					((TextView) findViewById(R.id.txt_result_revalidation_under_msg_detail_03))
							.setText(getString(R.string.result_revalidation_under_msg_detail_counterfeit_msg_3));

					// Go-back becomes the report button, and its click still runs
					// goInfomationActivity.
					mBtnGoBack.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
					((ImageView) mBtnGoBack.findViewById(R.id.iv_go_drawable_icon))
							.setImageResource(R.drawable.result_alert_btn_selector);
					((TextView) mBtnGoBack.findViewById(R.id.txt_go_btnText))
							.setText(getString(R.string.result_page_action_report));

					// Home is restyled as try again, with white text on the line-style background.
					// Per the handler above, its click only closes the screen.
					mBtnHome.setBackgroundResource(R.drawable.common_bg_line_btn_selector);
					((ImageView) mBtnHome.findViewById(R.id.iv_home_drawable_icon))
							.setImageResource(R.drawable.result_re_btn_selector);
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText))
							.setText(getString(R.string.result_page_action_try_again));
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText)).setTextColor(Color.WHITE);

				} else if (RESULT_VALUE >= CERT_RESULT_REVALIDATION
						&& RESULT_VALUE < CERT_RESULT_EXPRIRED) {

					// 재인증 요망(네트워크 연결 실패, 서버 장 애 등)
					// 재인증 주십시오.
					mIv_result_icon.setImageResource(R.drawable.icon_result_c);
					// Band 300 uses the same title string as the timeout screen and leaves the
					// revalidation rows as the layout defines them.
					mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_try_again_paparecipe_html)));

					// 회사 정보 숨김
					mLl_companyInfo.setVisibility(View.GONE);

					// 재인증 msg 표시
					mLl_revalidation_msg.setVisibility(View.VISIBLE);

					mBtnGoBack.setVisibility(View.GONE);

					mBtnHome.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
					((ImageView) mBtnHome.findViewById(R.id.iv_home_drawable_icon))
							.setImageResource(R.drawable.icon_re);
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText))
							.setText(getString(R.string.result_page_action_try_again));

				} else if (RESULT_VALUE >= CERT_RESULT_EXPRIRED
						&& RESULT_VALUE < CERT_RESULT_INVAILD) {

					// 인증 유효기간 만료(정품 파일 위조)
					// 인증 유효기간이 만료되었습니다.

					mIv_result_icon.setImageResource(R.drawable.icon_result_c);
					mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_exprired_html)));

					// 회사 정보 숨김
					mLl_companyInfo.setVisibility(View.GONE);

					// 재인증 msg 표시
					mLl_revalidation_msg.setVisibility(View.VISIBLE);

					// Band 400 keeps only the first two detail rows and fills them with the expiry
					// texts.
					findViewById(R.id.ll_result_revalidation_under_msg_03)
							.setVisibility(View.GONE);

					((TextView) findViewById(R.id.txt_result_revalidation_under_msg_detail_01))
							.setText(getString(R.string.result_page_exprired_sub_msg_01));

					((TextView) findViewById(R.id.txt_result_revalidation_under_msg_detail_02))
							.setText(getString(R.string.result_page_exprired_sub_msg_02));

					mBtnGoBack.setVisibility(View.GONE);

					mBtnHome.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
					((ImageView) mBtnHome.findViewById(R.id.iv_home_drawable_icon))
							.setImageResource(R.drawable.icon_re);
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText))
							.setText(getString(R.string.result_page_action_try_again));

				} else if (RESULT_VALUE >= CERT_RESULT_INVAILD
						&& RESULT_VALUE < CERT_RESULT_RETRY) {

					// 정품파일 손상
					mIv_result_icon.setImageResource(R.drawable.icon_result_e);
					mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_invaild_html)));

					// 회사 정보 숨김
					mLl_companyInfo.setVisibility(View.GONE);

					// 재인증 msg 표시
					mLl_revalidation_msg.setVisibility(View.VISIBLE);

					// Band 500 keeps only the first detail row and sets it to the invalid-file
					// text.
					findViewById(R.id.ll_result_revalidation_under_msg_02)
							.setVisibility(View.GONE);

					findViewById(R.id.ll_result_revalidation_under_msg_03)
							.setVisibility(View.GONE);

					((TextView) findViewById(R.id.txt_result_revalidation_under_msg_detail_01))
							.setText(getString(R.string.result_page_invaild_sub_msg));

					mBtnGoBack.setVisibility(View.GONE);

					mBtnHome.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
					((ImageView) mBtnHome.findViewById(R.id.iv_home_drawable_icon))
							.setImageResource(R.drawable.icon_re);
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText))
							.setText(getString(R.string.result_page_action_try_again));

				}

			break;
			// Reached for every view type except READ_RESULT, so the timeout default ends up here.
			// The debug log text is not set on this path.
			default:

				// 회사 정보 숨김
				mLl_companyInfo.setVisibility(View.GONE);

				// 재인증 msg 표시
				mLl_revalidation_msg.setVisibility(View.VISIBLE);

				mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_try_again_paparecipe_html)));

				mBtnGoBack.setVisibility(View.GONE);

				mBtnHome.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
				((ImageView) mBtnHome.findViewById(R.id.iv_home_drawable_icon))
						.setImageResource(R.drawable.icon_re);
				((TextView) mBtnHome.findViewById(R.id.txt_home_btnText))
						.setText(getString(R.string.result_page_action_try_again));

				break;
		}

		if (bitmap != null) {
			ImageView01.setImageBitmap(bitmap);
		}

	}

	/**
	 * Second layout, for a read result in band 600. Only the title, the Home button and the debug
	 * views are looked up, so the other view fields stay null on this path. The Home click stores
	 * the read-result change-space flag through AppPreferenceManager and returns RESULT_GO_HOME to
	 * the caller.
	 */
	private void initUI_second() {
		setContentView(R.layout.activity_resultview_sceond);

		initTitleBar();

		mTxtResultTitle = findViewById(R.id.txtResultTitle);
		mBtnHome = findViewById(R.id.btnHome);

		txtTestLog = findViewById(R.id.txtTestLog);
		ImageView01 = findViewById(R.id.ImageView01);

		if (Vars.DEV_DEBUG_MODE) {
			findViewById(R.id.ll_debug_view).setVisibility(View.VISIBLE);
		}

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AppPreferenceManager.setReadResultChangeSpace(ResultViewActivity.this, true);
				Intent intent = getIntent();
				intent.putExtra("finish_mode", RESULT_GO_HOME);
				setResult(RESULT_OK, intent);
				finish();

			}
		};

		mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_change_space_html)));

		mBtnHome.setOnClickListener(onClickListener);

		String str_log = "Standard value : " + mMatchingThreshold2
				+ ", Result : " + mMatchingValue2 + ","
				+ "\nmEdgeRectRatio : " + mEdgeRectRatio + "\n"
				+ " >>>>> Read Cound : " + mDebugCount;

		// Here the log text is set on every call. It shows zeros when debug mode did not fill the
		// fields.
		txtTestLog.setText(str_log);
		if (bitmap != null) {
			ImageView01.setImageBitmap(bitmap);
		}

	}

	/**
	 * CLEAR_TOP with SINGLE_TOP means that if the menu is already in the task, the screens above
	 * it are cleared and that instance is reused. Its result comes back through onActivityResult.
	 * The fade animation replaces the default transition.
	 */
	private void goRightMenuActivity() {
		Intent i = new Intent(this, RightMenuActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);
		overridePendingTransition(R.anim.fade_in, R.anim.hold_in);
	}

	/**
	 * Opens the information screen with the same flags and the full result data, and
	 * onActivityResult relays its finish_mode. It is called only from the Go-back button, which is
	 * visible only in band 200.
	 */
	private void goInfomationActivity() {
		Intent i = new Intent(this, InfomationActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		i.putExtra("RESULT_DATA", certDataInfo);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);
	}

}
