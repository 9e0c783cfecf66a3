/*
 * Exercises ResultViewActivity under Robolectric. Most tests build an intent carrying a view type,
 * a CertDataInfo parsed from JSON and a company code, then launch the activity through its full
 * start-up. They then check which icon, title, message lines and buttons appear, and what result
 * the activity finishes with when a button is clicked. The cert_result codes covered are 100, 200,
 * 250, 300, 400, 500 and 650, plus an empty object, the timeout view type and a missing view type.
 * The static debug flag and the local HTTP server are the only state that outlives a test, and
 * tearDown resets both.
 */
package peltara.icraft.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import certserver.CertServer;
import hybrid_brandsafer_lib.icraft.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import peltara.icraft.android.ui.data.CertDataInfo;
import peltara.icraft.android.utill.AppPreferenceManager;
import peltara.icraft.android.utill.Vars;

@RunWith(RobolectricTestRunner.class)
public class ResultViewActivityTest {

	/**
	 * org.json accepts unquoted keys and single-quoted values. company_url holds a newline, and
	 * the genuine test expects only the part before it to be shown. company_ci names the image
	 * path that the local server serves under ci/.
	 */
	private static final String COMPANY = "{cert_result:100, company_ci:'ci/1122.png',"
			+ " company_kr_name:'kr name', company_kr_desc:'kr desc', company_en_name:'en name',"
			+ " company_en_desc:'en desc', company_zh_name:'zh name', company_zh_desc:'zh desc',"
			+ " company_url:'http://home.example/\nsecond line'}";

	/**
	 * Only the genuine test sets this. JUnit makes a new instance for each test, so in every other
	 * test it stays null and tearDown skips stop.
	 */
	private CertServer server;

	@After
	public void tearDown() {
		// The flag is static and lives for the whole JVM, so the debug view turned on by the debug
		// test would otherwise show in later tests.
		Vars.DEV_DEBUG_MODE = false;
		if (server != null) server.stop();
	}

	/**
	 * A null viewType leaves RESULTVIEW_TYPE out entirely, which the timeout test uses. The JSON
	 * is wrapped in a CertDataInfo that travels as a parcelable extra, and companyCode may be
	 * null.
	 */
	static Intent intent(Integer viewType, String json, String companyCode) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultViewActivity.class);
		if (viewType != null) intent.putExtra("RESULTVIEW_TYPE", viewType);
		intent.putExtra("RESULT_DATA", new CertDataInfo(new JSONObject(json)));
		intent.putExtra("COMPANY_CODE", companyCode);
		return intent;
	}

	private static ActivityController<ResultViewActivity> open(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so views and their listeners
		// are ready when it returns.
		return Robolectric.buildActivity(ResultViewActivity.class, intent).setup();
	}

	private static ResultViewActivity readResult(String json) throws Exception {
		// Uses the read-result view type and company code 1122, the code whose logo the genuine
		// test downloads as ci/1122.png.
		return open(intent(ResultViewActivity.RESULT_VIEW_TYPE_READ_RESULT, json, "1122")).get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String html(Activity a, int id) {
		// Runs the resource through Html.fromHtml so the expected value loses its markup and can
		// be compared with the plain text of the title view.
		return Html.fromHtml(a.getString(id)).toString();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static int icon(Activity a, int id) {
		// Robolectric records the resource id a drawable was loaded from. It gives -1 for a
		// drawable not made from a resource, such as a decoded bitmap, and the logo check relies
		// on that.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Shared expectations for every screen that asks the user to scan again.
	 */
	private static void assertTryAgainScreen(ResultViewActivity a) {
		assertEquals(View.GONE, visibility(a, R.id.ll_companyInfo));
		assertEquals(View.VISIBLE, visibility(a, R.id.ll_revalidation_msg));
		assertEquals(View.GONE, visibility(a, R.id.btnGoBack));
		assertEquals(R.drawable.icon_re, icon(a, R.id.iv_home_drawable_icon));
		assertEquals(a.getString(R.string.result_page_action_try_again), text(a, R.id.txt_home_btnText));
	}

	@Test
	public void genuineShowsTheCompanyAndGoesHome() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(Vars.PREFERENCE_SERVER_CONN_MODE, Vars._CONNECT_MODE.TEST_PC).commit();
		// The registry and images are read from the stubs folder relative to the working
		// directory, so the test must run from the project root.
		server = new CertServer(Paths.get("stubs").toAbsolutePath());
		server.start();

		ResultViewActivity a = readResult(COMPANY);
		assertEquals(R.drawable.icon_result_a, icon(a, R.id.iv_result_icon));
		assertEquals(html(a, R.string.result_page_title_genuine_html), text(a, R.id.txtResultTitle));
		// The default locale is English, so the en_ fields are shown.
		assertEquals("en name", text(a, R.id.txt_company_name));
		assertEquals("en desc", text(a, R.id.txt_company_disp));
		assertEquals("http://home.example/", text(a, R.id.txt_company_homepage));
		assertEquals(View.VISIBLE, visibility(a, R.id.ll_companyInfo));
		assertEquals(View.GONE, visibility(a, R.id.ll_revalidation_msg));
		assertEquals(View.GONE, visibility(a, R.id.btnGoBack));

		// the logo comes from the server in place of the placeholder (which it may have replaced already)
		ImageView logo = (ImageView) a.findViewById(R.id.iv_company_logo);
		// Polls until the placeholder resource drawable has been replaced by one not built from a
		// resource id, meaning the downloaded logo has arrived.
		CaptureActivityTest.await(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() == -1);
		// 64 is the width of the served logo image, which confirms that the bitmap really came
		// from the server.
		assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

		a.findViewById(R.id.btnHome).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The default of 0 makes a missing finish_mode extra fail the check, instead of matching
		// by accident.
		assertEquals(ResultViewActivity.RESULT_GO_HOME, shadowOf(a).getResultIntent().getIntExtra("finish_mode", 0));
	}

	@Test
	public void genuineTitleAndCompanyFollowCompanyCodeAndLanguage() throws Exception {
		// The title depends on the company code in the intent, not on the JSON: with 1003 the same
		// data shows the paparecipe genuine title.
		ResultViewActivity a = open(intent(ResultViewActivity.RESULT_VIEW_TYPE_READ_RESULT, COMPANY, "1003")).get();
		assertEquals(html(a, R.string.result_page_title_genuine_paparecipe_html), text(a, R.id.txtResultTitle));

		// New qualifiers apply to activities built afterwards. Korean picks the kr_ fields,
		// Chinese the zh_ fields, and French, which has no fields of its own, falls back to the
		// en_ ones.
		RuntimeEnvironment.setQualifiers("ko");
		assertEquals("kr desc", text(readResult(COMPANY), R.id.txt_company_disp));
		RuntimeEnvironment.setQualifiers("zh");
		assertEquals("zh name", text(readResult(COMPANY), R.id.txt_company_name));
		RuntimeEnvironment.setQualifiers("fr");
		assertEquals("en name", text(readResult(COMPANY), R.id.txt_company_name));
		// Restores English so the next activity in this test reads the en_ fields again.
		RuntimeEnvironment.setQualifiers("en");
		// a "null" description hides its area
		a = readResult(COMPANY.replace("'en desc'", "'null'"));
		assertEquals(View.GONE, visibility(a, R.id.ll_content_arae));
	}

	@Test
	public void genuineWithoutCompanyShowsTheRevalidationMessage() throws Exception {
		// A genuine code without any company fields shows the revalidation message instead of the
		// company section.
		ResultViewActivity a = readResult("{cert_result:100}");
		assertEquals(View.GONE, visibility(a, R.id.ll_companyInfo));
		assertEquals(View.VISIBLE, visibility(a, R.id.ll_revalidation_msg));
		assertEquals(a.getString(R.string.result_revalidation_under_msg_detail_02),
				text(a, R.id.txt_result_revalidation_under_msg_detail_02));
	}

	@Test
	public void counterfeitReportsAndTriesAgain() throws Exception {
		ResultViewActivity a = readResult("{cert_result:250}");
		assertEquals(R.drawable.icon_result_b, icon(a, R.id.iv_result_icon));
		assertEquals(html(a, R.string.result_page_title_not_be_product_html), text(a, R.id.txtResultTitle));
		assertEquals(View.GONE, visibility(a, R.id.ll_companyInfo));
		assertEquals(a.getString(R.string.result_revalidation_under_msg_detail_counterfeit_msg_3),
				text(a, R.id.txt_result_revalidation_under_msg_detail_03));
		assertEquals(a.getString(R.string.result_page_action_report), text(a, R.id.txt_go_btnText));
		assertEquals(a.getString(R.string.result_page_action_try_again), text(a, R.id.txt_home_btnText));
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.txt_home_btnText)).getCurrentTextColor());

		// report opens the information screen, whose home comes back as RESULT_GO_HOME
		a.findViewById(R.id.btnGoBack).performClick();
		// Robolectric records the startActivityForResult intent without launching it. The test
		// then builds InfomationActivity from that intent and hands its result back through
		// receiveResult, which runs the result handling of ResultViewActivity.
		ShadowActivity.IntentForResult report = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(InfomationActivity.class.getName(), report.intent.getComponent().getClassName());
		CertDataInfo reported = report.intent.getParcelableExtra("RESULT_DATA");
		// The reported code survives parceling unchanged.
		assertEquals(250, reported.getCert_result());
		InfomationActivity info = Robolectric.buildActivity(InfomationActivity.class, report.intent).setup().get();
		info.findViewById(R.id.btnHome).performClick();
		// The GO_HOME result from the information screen is passed on, so ResultViewActivity
		// finishes with the same finish_mode.
		shadowOf(a).receiveResult(report.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertTrue(a.isFinishing());
		assertEquals(ResultViewActivity.RESULT_GO_HOME, shadowOf(a).getResultIntent().getIntExtra("finish_mode", 0));

		// try again closes with no result
		a = readResult("{cert_result:200}");
		a.findViewById(R.id.btnHome).performClick();
		assertTrue(a.isFinishing());
		// RESULT_CANCELED is the Activity default when no result has been set, and the null intent
		// shows that no extras were attached.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertNull(shadowOf(a).getResultIntent());
	}

	@Test
	public void revalidationExpiredAndInvalidShowTheirMessages() throws Exception {
		ResultViewActivity a = readResult("{cert_result:300}");
		// Code 300 shows the paparecipe try-again title even for company code 1122, and it is the
		// only code tested here that shows the third message line.
		assertEquals(R.drawable.icon_result_c, icon(a, R.id.iv_result_icon));
		assertEquals(html(a, R.string.result_page_title_try_again_paparecipe_html), text(a, R.id.txtResultTitle));
		assertEquals(View.VISIBLE, visibility(a, R.id.ll_result_revalidation_under_msg_03));
		assertTryAgainScreen(a);

		a = readResult("{cert_result:400}");
		// Expired uses the same try-again frame, but with its own second message and the third
		// line hidden.
		assertEquals(html(a, R.string.result_page_title_exprired_html), text(a, R.id.txtResultTitle));
		assertEquals(a.getString(R.string.result_page_exprired_sub_msg_02),
				text(a, R.id.txt_result_revalidation_under_msg_detail_02));
		assertEquals(View.GONE, visibility(a, R.id.ll_result_revalidation_under_msg_03));
		assertTryAgainScreen(a);

		a = readResult("{cert_result:500}");
		// Invalid keeps only the first message line, which holds its own text.
		assertEquals(R.drawable.icon_result_e, icon(a, R.id.iv_result_icon));
		assertEquals(html(a, R.string.result_page_title_invaild_html), text(a, R.id.txtResultTitle));
		assertEquals(a.getString(R.string.result_page_invaild_sub_msg),
				text(a, R.id.txt_result_revalidation_under_msg_detail_01));
		assertEquals(View.GONE, visibility(a, R.id.ll_result_revalidation_under_msg_02));
		assertEquals(View.GONE, visibility(a, R.id.ll_result_revalidation_under_msg_03));
		assertTryAgainScreen(a);

		// no code at all: check again, never genuine
		a = readResult("{}");
		// Without cert_result the screen is the same as for code 300, never the genuine one.
		assertEquals(R.drawable.icon_result_c, icon(a, R.id.iv_result_icon));
		assertTryAgainScreen(a);
	}

	@Test
	public void retryAsksForAnotherPlace() throws Exception {
		ResultViewActivity a = readResult("{cert_result:650}");
		// For code 650 the layout has no report button at all, so the lookup gives null instead of
		// a hidden view.
		assertNull(a.findViewById(R.id.btnGoBack));
		assertEquals(html(a, R.string.result_page_title_change_space_html), text(a, R.id.txtResultTitle));
		a.findViewById(R.id.btnHome).performClick();
		// Clicking home stores the change-space flag, which is false by default, as
		// AppPreferenceManagerTest shows, and then returns home.
		assertTrue(AppPreferenceManager.getReadResultChangeSpace(a));
		assertEquals(ResultViewActivity.RESULT_GO_HOME, shadowOf(a).getResultIntent().getIntExtra("finish_mode", 0));
	}

	@Test
	public void timeoutShowsTryAgainWhateverTheCode() throws Exception {
		// The timeout view type ignores the genuine data it carries and shows the try-again screen
		// with the paparecipe title.
		ResultViewActivity a = open(intent(ResultViewActivity.RESULT_VIEW_TYPE_TIMEOUT, COMPANY, "1122")).get();
		assertEquals(html(a, R.string.result_page_title_try_again_paparecipe_html), text(a, R.id.txtResultTitle));
		assertTryAgainScreen(a);
		a.findViewById(R.id.btnHome).performClick();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getResultIntent());

		// no view type: the same screen, even for a retry code
		a = open(intent(null, "{cert_result:600}", null)).get();
		assertTryAgainScreen(a);
	}

	@Test
	public void debugModeShowsTheMatchingValuesAndFrame() throws Exception {
		// Set before the activity is built; tearDown clears it again.
		Vars.DEV_DEBUG_MODE = true;
		Intent intent = intent(ResultViewActivity.RESULT_VIEW_TYPE_READ_RESULT, "{cert_result:200}", "1122");
		intent.putExtra("getMatchingThreshold2", 0.25f);
		intent.putExtra("getMatchingValue2", 0.75f);
		intent.putExtra("getEdgeRectRatio", 0.89f);
		intent.putExtra("DebugCount", 5);
		intent.putExtra("TEST_VALUE_BITMAP", Files.readAllBytes(Paths.get("src/test/resources/samples/genuine.png")));
		ResultViewActivity a = open(intent).get();
		assertEquals(View.VISIBLE, visibility(a, R.id.ll_debug_view));
		// This checks the exact format of the debug log, spelling included: threshold 0.25 as the
		// standard value, 0.75 as the result, the edge ratio 0.89 and the read count 5.
		assertEquals("Standard value : 0.25, Result : 0.75,\nmEdgeRectRatio : 0.89\n >>>>> Read Cound : 5",
				text(a, R.id.txtTestLog));
		// 424 is the width of the sample PNG, which confirms that the passed bytes were decoded
		// into the debug image view.
		assertEquals(424, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ImageView01)).getDrawable())
				.getBitmap().getWidth());
	}

	@Test
	public void backClosesAndDestroyDeletesTheSavedImage() throws Exception {
		File saved = new File(Environment.getExternalStorageDirectory(), "hybrid_brandsafer2/HYBRID.png");
		saved.getParentFile().mkdirs();
		// createNewFile returns true only if the file did not already exist, so a file left over
		// from an earlier run cannot make the check pass.
		assertTrue(saved.createNewFile());
		ActivityController<ResultViewActivity> controller = open(intent(ResultViewActivity.RESULT_VIEW_TYPE_READ_RESULT,
				"{cert_result:100}", "1122"));
		controller.get().findViewById(R.id.iBtn_left_back).performClick();
		assertTrue(controller.get().isFinishing());
		// The file is expected to be removed at destroy, not when finish is called, so the rest of
		// the lifecycle must be driven before the check.
		controller.pause().stop().destroy();
		assertFalse(saved.exists());
	}

	@Test
	public void rightMenuGoesHomeOrClosesTheApp() {
		// Each row pairs a RightMenuActivity button with the finish_mode it should return. A fresh
		// menu is built for each row because the click finishes the activity.
		for (int[] entry : new int[][] { { R.id.btnHome, ResultViewActivity.RESULT_GO_HOME },
				{ R.id.btnClose, ResultViewActivity.RESULT_APP_FINISH } }) {
			RightMenuActivity menu = Robolectric.buildActivity(RightMenuActivity.class).setup().get();
			menu.findViewById(entry[0]).performClick();
			assertEquals(entry[1], shadowOf(menu).getResultIntent().getIntExtra("finish_mode", 0));
		}
	}
}
