/*
 * Runs tag recognition on the camera preview. A preview frame starts a DecoderTask only while the
 * activity is resumed, no decode is running and no result is pending. DecoderTask reports back
 * through the public setters and fail counters, and through sendReadResultData. That call sets
 * mResultPending and hands the CollectMat to mHandler, which certifies it on a new thread and
 * opens ResultViewActivity. When that screen returns, the activity either finishes or resets both
 * counters and clears mResultPending, so scanning resumes. The camera opens in onCreate or once
 * permission is granted, and preview starts only when both the camera and the surface exist.
 */
package peltara.icraft.android.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import hybrid_brandsafer_lib.icraft.android.R;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import peltara.icraft.android.BaseActivity;
import peltara.icraft.android.camera.DecoderTask;
import peltara.icraft.android.ui.data.CertDataInfo;
import peltara.icraft.android.ui.data.CollectMat;
import peltara.icraft.android.utill.AppPreferenceManager;
import peltara.icraft.android.utill.DLog;
import peltara.icraft.android.utill.Funcs;
import peltara.icraft.android.utill.Vars;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's start: reads tags from the camera preview with DecoderTask, has the read result
 * certified by the server, and opens ResultViewActivity with the answer.
 */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	/**
	 * mHandler acts only on messages with this what; sendReadResultData passes its what through
	 * unchanged.
	 */
	public static final int MSG_READ_RESULT = 101;
	/**
	 * Used for both the connect and the read timeout, so a silent server is given up after about 5
	 * s per phase and the timeout view is shown.
	 */
	private static final int SERVER_TIMEOUT_MS = 5000;
	private static final int REQUEST_CAMERA_PERMISSION = 1;

	// DecoderTask reads these from its background thread
	public volatile boolean isAlive = false;
	public long debug_Time = 0;

	Camera mCamera;
	private SurfaceHolder mSurfaceHolder;
	DecoderTask mDecoderTask;
	/**
	 * Set when a read result is handed over and cleared only when the result screen returns; while
	 * it is set, onPreviewFrame starts no decode.
	 */
	private volatile boolean mResultPending = false;
	/**
	 * The last frame DecoderTask set; in debug mode requestCertification encodes it as a PNG into
	 * the result intent.
	 */
	private Mat mRunningMat;
	private int mFindEdgeFailCount = 0;
	private int mReadFailCount = 0;

	private View mLl_read_state;
	private ProgressBar mPb_read_progress;
	private TextView mTxt_debug;

	/**
	 * Runs on the main looper, but certification does network IO, so it is moved to a new thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_READ_RESULT) {
				final CollectMat collectMat = (CollectMat) msg.obj;
				new Thread(new Runnable() {
					@Override
					public void run() {
						requestCertification(collectMat);
					}
				}).start();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the OpenCV native library before any Mat is made in this activity.
		Loader.load(opencv_java.class);
		setContentView(R.layout.activity_capture);

		mLl_read_state = findViewById(R.id.ll_read_state);
		mPb_read_progress = findViewById(R.id.pb_read_progress);
		mTxt_debug = findViewById(R.id.txt_debug);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);

		// CAMERA is a runtime permission from API 23 on: the camera opens once it is granted
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
		} else {
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			// An empty grantResults, as from a cancelled request, counts as a denial and finishes
			// the activity.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
				// The surface may already exist, with surfaceCreated having found no camera then,
				// so the preview is started here too; startPreview does nothing while either one
				// is missing.
				startPreview();
			} else {
				// 카메라 없이는 인식할 수 없음
				finish();
			}
		}
	}

	private void openCamera() {
		mCamera = Camera.open();
		Camera.Parameters parameters = mCamera.getParameters();
		// 640x480 is set only if the camera offers it; otherwise the camera's own preview size
		// stays.
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (size.width == 640 && size.height == 480) {
				parameters.setPreviewSize(640, 480);
			}
		}
		if (parameters.getSupportedPreviewFormats().contains(ImageFormat.NV21)) {
			parameters.setPreviewFormat(ImageFormat.NV21);
		}
		mCamera.setParameters(parameters);
		// Read back after setParameters, so Vars holds the size and format the camera really uses,
		// not only what was asked for.
		parameters = mCamera.getParameters();
		Vars.PREVIEW_WIDTH = parameters.getPreviewSize().width;
		Vars.PREVIEW_HEIGHT = parameters.getPreviewSize().height;
		Vars.preview_format = parameters.getPreviewFormat();
		// Turns only the on-screen preview; the bytes passed to onPreviewFrame keep the sensor's
		// orientation.
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isAlive is read by onPreviewFrame and by DecoderTask's thread; while the activity is
		// paused no decode starts.
		isAlive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isAlive = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			// The callback is cleared before release so no frame is delivered for a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		startPreview();
	}

	private void startPreview() {
		if (mCamera == null || mSurfaceHolder == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			DLog.e("HCI", "CaptureActivity >> preview : " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that a later startPreview waits for the next surfaceCreated.
		mSurfaceHolder = null;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// At most one decode runs at a time. A frame that arrives while a decode runs or a result
		// is pending is dropped.
		if (isAlive && !mResultPending && (mDecoderTask == null || !mDecoderTask.isRunning)) {
			mDecoderTask = new DecoderTask(this);
			mDecoderTask.execute(data);
		}
	}

	/* DecoderTask calls these from its background thread */

	public void setRunningMat(Mat mat) {
		mRunningMat = mat;
	}

	public void setDebugText(final String text, final boolean show) {
		if (Vars.DEV_DEBUG_MODE) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTxt_debug.setText(text);
					mTxt_debug.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	/** Counts one failure and gives the count; reset sets it back to 0 instead. */
	public synchronized int findEdgeFailCount(boolean reset) {
		// Synchronized because DecoderTask counts from its thread while onActivityResult resets on
		// the UI thread. Example: three failures give 3, and a reset then gives 0.
		mFindEdgeFailCount = reset ? 0 : mFindEdgeFailCount + 1;
		return mFindEdgeFailCount;
	}

	/** Counts one failure and gives the count; reset sets it back to 0 instead. */
	public synchronized int readFailCount(boolean reset) {
		mReadFailCount = reset ? 0 : mReadFailCount + 1;
		return mReadFailCount;
	}

	public void showReadState(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLl_read_state.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void startShowReadProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPb_read_progress.setVisibility(View.VISIBLE);
			}
		});
	}

	public void sendReadResultData(int what, CollectMat collectMat) {
		// Set before posting, so no frame that arrives before the handler runs can start another
		// decode.
		mResultPending = true;
		mHandler.obtainMessage(what, collectMat).sendToTarget();
	}

	/* 서버 인증 요청: runs off the UI thread, then opens the result on it */
	private void requestCertification(CollectMat collectMat) {
		String path = "cert?company_code=" + collectMat.getCompanyCode()
				+ "&tag_code=" + collectMat.getTagCode()
				+ "&cert_result=" + collectMat.getCertResult();
		// getServerUrl picks the server by mode and uses the backup server while the flag from the
		// last request is set.
		String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(this),
				AppPreferenceManager.getTimeoutFlag(this), path);
		CertDataInfo certDataInfo;
		int viewType;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(SERVER_TIMEOUT_MS);
			connection.setReadTimeout(SERVER_TIMEOUT_MS);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				// Collects the whole body; read gives -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
			}
			// An answer that is not a JSON object throws JSONException and is handled like no
			// answer.
			certDataInfo = new CertDataInfo(new JSONObject(body.toString("UTF-8")));
			viewType = ResultViewActivity.RESULT_VIEW_TYPE_READ_RESULT;
			// A good answer clears the flag so the next request goes to the main server; a failure
			// below sets it so the next request goes to the backup.
			AppPreferenceManager.setTimeoutFlag(this, false);
		} catch (IOException | JSONException e) {
			DLog.e("HCI", "CaptureActivity >> no answer from " + url + " : " + e);
			// The empty object gives cert_result 0 and null texts, so the timeout screen still
			// gets a RESULT_DATA extra.
			certDataInfo = new CertDataInfo(new JSONObject());
			viewType = ResultViewActivity.RESULT_VIEW_TYPE_TIMEOUT;
			AppPreferenceManager.setTimeoutFlag(this, true);
		}

		final Intent intent = new Intent(this, ResultViewActivity.class);
		intent.putExtra("RESULTVIEW_TYPE", viewType);
		intent.putExtra("RESULT_DATA", certDataInfo);
		intent.putExtra("COMPANY_CODE", collectMat.getCompanyCode());
		if (Vars.DEV_DEBUG_MODE) {
			intent.putExtra("getMatchingThreshold2", collectMat.getReadResult().getMatchingThreshold2());
			intent.putExtra("getMatchingValue2", collectMat.getReadResult().getMatchingValue2());
			intent.putExtra("getEdgeRectRatio", collectMat.getReadResult().getEdgeRectRatio());
			intent.putExtra("DebugCount", mReadFailCount);
			Mat bgra = new Mat();
			// mRunningMat is taken as RGBA and turned into BGRA, the channel order imencode
			// expects, before PNG encoding.
			Imgproc.cvtColor(mRunningMat, bgra, Imgproc.COLOR_RGBA2BGRA);
			MatOfByte png = new MatOfByte();
			Imgcodecs.imencode(".png", bgra, png);
			intent.putExtra("TEST_VALUE_BITMAP", png.toArray());
		}
		// Started on the UI thread because this method runs on the worker thread that mHandler
		// started.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivityForResult(intent, ResultViewActivity.REQUEST_PROCESS_FINISH);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ResultViewActivity.REQUEST_PROCESS_FINISH) {
			// Only an explicit RESULT_APP_FINISH closes the app; missing data or any other
			// finish_mode scans again.
			if (data != null && data.getIntExtra("finish_mode", ResultViewActivity.RESULT_GO_HOME)
					== ResultViewActivity.RESULT_APP_FINISH) {
				finish();
			} else {
				// 다시 인식 시작
				findEdgeFailCount(true);
				readFailCount(true);
				// Cleared after the counters reset, so the next frame starts a decode with both
				// counts at 0.
				mResultPending = false;
			}
		}
	}
}
