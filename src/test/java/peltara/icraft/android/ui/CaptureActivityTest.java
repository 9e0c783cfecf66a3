/*
 * Drives CaptureActivity under Robolectric. Each test sets the server mode to TEST_PC, grants the
 * camera permission and builds the activity through resume. It then feeds NV21 sample frames to
 * onPreviewFrame and idles the main looper until the decode and the certification thread have
 * finished. Finally it checks the ResultViewActivity intent that was started. serve starts a
 * CertServer on the stubs folder; the test without it gets the timeout screen. tearDown clears the
 * static debug flag and stops any server, since Vars is shared by all tests.
 */
package peltara.icraft.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;

import certserver.CertServer;

import peltara.icraft.android.camera.DecoderTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import peltara.icraft.android.ui.data.CertDataInfo;
import peltara.icraft.android.utill.AppPreferenceManager;
import peltara.icraft.android.utill.Vars;

/**
 * The app's start: CaptureActivity built and resumed, sample camera frames through its preview
 * callback, and what opens (printed as it opens).
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	private CertServer server;
	private CaptureActivity activity;

	@Before
	public void setUp() throws Exception {
		// With TEST_PC, getServerUrl points at the local test server whatever the timeout flag is;
		// commit writes the mode before the activity is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(Vars.PREFERENCE_SERVER_CONN_MODE, Vars._CONNECT_MODE.TEST_PC).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// setup runs the activity through resume, so isAlive is true and the camera is open before
		// the first frame.
		activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Vars.DEV_DEBUG_MODE is static, so a test that turns it on would otherwise leak into the
		// next.
		Vars.DEV_DEBUG_MODE = false;
		if (server != null) server.stop();
	}

	private void serve() throws Exception {
		server = new CertServer(Paths.get("stubs").toAbsolutePath());
		server.start();
	}

	/** Runs the main looper until the condition holds, 30 s at most. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Idling the main looper lets posts from the decoder and certification threads run. After
		// 30 s the loop gives up without failing, and the caller's assertions fail instead.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle runs any message posted just as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One camera frame through the preview callback, decoded to the end. */
	private void frame(String sample) throws Exception {
		byte[] nv21 = Files.readAllBytes(Paths.get("src/test/resources/samples/" + sample + ".nv21"));
		// Compared by identity: a new DecoderTask object shows that this frame started a decode
		// rather than being dropped.
		DecoderTask previous = activity.mDecoderTask;
		activity.onPreviewFrame(nv21, null);
		assertTrue(sample + " is decoded", activity.mDecoderTask != previous);
		await(() -> !activity.mDecoderTask.isRunning);
	}

	private ShadowActivity.IntentForResult opened(String sample) throws Exception {
		// peek leaves the intent in place and get then takes it, so the next call sees only later
		// starts.
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(sample + " opens a screen", opened);
		CertDataInfo info = opened.intent.getParcelableExtra("RESULT_DATA");
		// Printed to the test output for a look at each result.
		System.out.println(sample + " -> " + opened.intent.getComponent().getShortClassName()
				+ " RESULTVIEW_TYPE=" + opened.intent.getIntExtra("RESULTVIEW_TYPE", 0)
				+ " cert_result=" + info.getCert_result() + " company=" + info.getCompany_en_name());
		assertEquals(ResultViewActivity.class.getName(), opened.intent.getComponent().getClassName());
		return opened;
	}

	@Test
	public void cameraOpensOnlyOnceItsPermissionIsGranted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		assertNull(activity.mCamera);
		// the system's permission dialog is the first screen asked for
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		serve();
		// Granting opens the camera and starts the preview, after which frames decode as usual.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertNotNull(activity.mCamera);
		frame("genuine");
		assertEquals("1122", opened("genuine (granted)").intent.getStringExtra("COMPANY_CODE"));

		// A fresh activity, still without the permission, is told of a denial and finishes.
		activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(activity.isFinishing());
	}

	@Test
	public void genuineTagIsCertifiedWithItsCompany() throws Exception {
		serve();
		// openCamera stored the preview width the camera reports, 640, in Vars.
		assertEquals(640, Vars.PREVIEW_WIDTH);
		frame("genuine");
		Intent result = opened("genuine").intent;
		assertEquals(ResultViewActivity.RESULT_VIEW_TYPE_READ_RESULT, result.getIntExtra("RESULTVIEW_TYPE", 0));
		assertEquals("1122", result.getStringExtra("COMPANY_CODE"));
		CertDataInfo info = result.getParcelableExtra("RESULT_DATA");
		assertEquals(100, info.getCert_result());
		assertEquals("Harbour Leather Works", info.getCompany_en_name());
		assertEquals("ci/1122.png", info.getCompany_ci());
		// A good answer leaves the timeout flag cleared.
		assertFalse(AppPreferenceManager.getTimeoutFlag(activity));
	}

	@Test
	public void debugModeSendsTheFrameAndItsCounts() throws Exception {
		Vars.DEV_DEBUG_MODE = true;
		serve();
		frame("genuine");
		Intent result = opened("genuine (debug)").intent;
		byte[] png = result.getByteArrayExtra("TEST_VALUE_BITMAP");
		// The PNG of mRunningMat is 424 wide, the reader's image size.
		assertEquals(424, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		// No read failed before this first success, so the count sent is 0.
		assertEquals(0, result.getIntExtra("DebugCount", -1));
		assertTrue(result.hasExtra("getMatchingValue2"));
	}

	@Test
	public void counterfeitTagIsRefusedAfterTheFifthFailedCheck() throws Exception {
		serve();
		// Four counterfeit frames, each decoded to the end before the next, open nothing.
		for (int i = 1; i < 5; i++) {
			frame("counterfeit");
			assertNull(shadowOf(activity).peekNextStartedActivityForResult());
		}
		frame("counterfeit");
		CertDataInfo info = opened("counterfeit").intent.getParcelableExtra("RESULT_DATA");
		assertEquals(200, info.getCert_result());
		// A key the answer lacks stays null in CertDataInfo.
		assertNull(info.getCompany_ci());
	}

	@Test
	public void frameWithoutTagOpensNothingAndScanningGoesOn() throws Exception {
		serve();
		frame("notag");
		// The notag frame opens nothing and leaves no result pending, so the next frame is
		// decoded.
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
		frame("genuine2");
		Intent result = opened("genuine2").intent;
		assertEquals("1002", result.getStringExtra("COMPANY_CODE"));
	}

	@Test
	public void noServerAnswerShowsTheTimeoutScreen() throws Exception {
		// Without serve() nothing answers at the test URL, so the request fails and the timeout
		// view opens with the flag set.
		frame("genuine");
		Intent result = opened("genuine (no server)").intent;
		assertEquals(ResultViewActivity.RESULT_VIEW_TYPE_TIMEOUT, result.getIntExtra("RESULTVIEW_TYPE", 0));
		assertTrue(AppPreferenceManager.getTimeoutFlag(activity));
	}

	@Test
	public void backFromTheResultScansAgainOrClosesTheApp() throws Exception {
		serve();
		frame("genuine");
		ShadowActivity.IntentForResult opened = opened("genuine");
		// no new decoding while the result is on its way
		DecoderTask task = activity.mDecoderTask;
		// While mResultPending is set, onPreviewFrame ignores the frame, even an empty one, so the
		// task stays the same object.
		activity.onPreviewFrame(new byte[0], null);
		assertEquals(task, activity.mDecoderTask);

		// RESULT_GO_HOME resets both counts and clears mResultPending.
		shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK,
				new Intent().putExtra("finish_mode", ResultViewActivity.RESULT_GO_HOME));
		// readFailCount(false) counts one more, so 1 shows that the reset left it at 0; the next
		// line resets it again.
		assertEquals(1, activity.readFailCount(false));
		activity.readFailCount(true);
		frame("genuine");
		opened = opened("genuine, again");

		shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK,
				new Intent().putExtra("finish_mode", ResultViewActivity.RESULT_APP_FINISH));
		// RESULT_APP_FINISH makes onActivityResult finish the activity.
		assertTrue(activity.isFinishing());
	}
}
