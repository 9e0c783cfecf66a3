/*
 * Decodes one camera preview frame per run on a background thread. It rotates the NV21 frame by 90
 * degrees and converts it to RGBA and to BGR. It crops both to the viewfinder rectangle widened by
 * 50 pixels on each side, then runs the BSTag reader in two stages: tag detection, then a
 * security-mark check. The RGBA crop goes to the activity as the running frame, and on a verdict
 * it is wrapped with the tag data in a CollectMat and sent to the activity. Failure counters held
 * by the activity decide when repeated misses are reported as a fail result.
 */
package peltara.icraft.android.camera;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;

import com.norsavia.BSTag.exception.BSTagReaderException;
import com.norsavia.BSTag.reader.BSTagData;
import com.norsavia.BSTag.reader.BSTagReader;
import com.norsavia.BSTag.reader.BSTagType;

import peltara.icraft.android.ui.CaptureActivity;
import peltara.icraft.android.ui.data.CollectMat;
import peltara.icraft.android.utill.DLog;
import peltara.icraft.android.utill.Funcs;
import peltara.icraft.android.utill.Vars;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class DecoderTask extends AsyncTask<byte[], Void, Void> {
	
	// Activity
	private CaptureActivity activity;
	
	/**
	 * True from onPreExecute until onPostExecute; doInBackground returns at once without decoding
	 * when it is false.
	 */
	public boolean isRunning = false;

	/**
	 * One reader per task instance, used by both stages; the second stage gets only the codes
	 * found by the first, not an image.
	 */
	private BSTagReader objReader;
	
	private Rect objViewFinderRect;
	
	public DecoderTask(CaptureActivity activity) {
		super();
		this.objReader = new BSTagReader(null);
		
		this.activity = activity;
		// Height and width are swapped because the frame is rotated 90 degrees before cropping, so
		// the rectangle is measured in portrait coordinates.
		this.objViewFinderRect = Funcs.getDecodeView(Vars.PREVIEW_HEIGHT, Vars.PREVIEW_WIDTH); // 세로화면 rotate90
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DLog.v("HCI", "DecoderTask >> onPreExecute");
		isRunning = true;
	}

	@Override
	protected Void doInBackground(byte[]... data) {
		// A task cancelled before it starts, or one whose flag was cleared, does no work.
		if (isCancelled() || !isRunning) {
			isRunning = false;
			return null;
		}
		
			// Time Check
			long sTime = System.currentTimeMillis();
			
			// yuv 90도 회전
			byte[] t_data = Funcs.rotateYUV420Degree90(data[0],
					Vars.PREVIEW_WIDTH, Vars.PREVIEW_HEIGHT);
			
			// mat buffer
			Mat tPreview_full_Mat = new Mat(Vars.PREVIEW_WIDTH + Vars.PREVIEW_WIDTH / 2, Vars.PREVIEW_HEIGHT, CvType.CV_8UC1);
			
			// The buffer has PREVIEW_WIDTH * 3 / 2 rows and PREVIEW_HEIGHT columns, the NV21
			// layout of the rotated frame: for 640x480 that is 480 columns and 640 luma rows plus
			// 320 chroma rows, 960 rows in all.
			tPreview_full_Mat.put(0, 0, t_data); // tPreview_full_Mat(YUV_420)값 불러오고
			// After this the Mat is RGBA with PREVIEW_WIDTH rows and PREVIEW_HEIGHT columns; the
			// crop rectangle must fit inside it or OpenCV throws when the crop is made.
			Imgproc.cvtColor(tPreview_full_Mat, tPreview_full_Mat, Imgproc.COLOR_YUV420sp2RGBA); // Catched Data(YUV420 NV21) → Mat(RGBA)
			
			// cropping with pre-defined preview area
			org.opencv.core.Rect rect = new org.opencv.core.Rect(objViewFinderRect.left - 50, objViewFinderRect.top - 50, objViewFinderRect.width() + 100, objViewFinderRect.height() + 100);

			// cropping
			Mat tSaveOriginMat = new Mat(tPreview_full_Mat.clone(), rect);

			// RGBA → BGR 변경
			Imgproc.cvtColor(tPreview_full_Mat, tPreview_full_Mat, Imgproc.COLOR_RGBA2BGR);
			// Each crop is taken from a clone, so neither crop shares memory with the full Mat,
			// which is converted again and then released.
			Mat tCrop_Origin_Mat = new Mat(tPreview_full_Mat.clone(), rect);

			// 사용된 Mat는 전부 release 작업
			if (tPreview_full_Mat != null) tPreview_full_Mat.release();

			
			// [SAVE ORIGIN] 잘라낸 RGBA 원본 Mat을 activity에 넘긴다
			activity.setRunningMat(tSaveOriginMat.clone());
			
			// @1. HybridTag 인식
			int srcWidth = tCrop_Origin_Mat.width();
			int srcHeight = tCrop_Origin_Mat.height();
			int offsetLeft = 0;
			int offsetTop = 0;
			int offsetRight = 0;
			// offsetBottom is height minus width: a 400x500 crop gives 100, and a crop wider than
			// tall gives a negative value.
			int offsetBottom = srcHeight - srcWidth;
			DLog.i("HCI", "1.>>>> Find HybridTag");
			objReader.setDebugMode(2);
			objReader.setImageSize(srcWidth, srcHeight, offsetLeft, offsetTop, offsetRight, offsetBottom);
			objReader.setTagType(BSTagType.HYBRIDTAGV1_AND_HOLOGRAM);
			BSTagData objHolotagData = null;
			try {
				// The reader gets its own copy of the crop; if it throws, the data stays null and
				// the frame is treated as having no tag.
				objHolotagData = objReader.findHybridTag(tCrop_Origin_Mat.clone());
			} catch (BSTagReaderException e1) {
				e1.printStackTrace();
			}
			
			// 1. 태그를 찾는다.(vi = 태그의 외곽선을 찾는다.)
			if (objHolotagData == null) {
				if (tCrop_Origin_Mat != null) tCrop_Origin_Mat.release();
			} else if (objHolotagData.getFindEdgeResult() != 1) { // Edge Find
				DLog.e("HCI", " >>> Find Edge Fail");
				activity.setDebugText(" >>> Find Edge Fail \n[time : " + System.currentTimeMillis() + " ]", true);
				// findEdgeFailCount(false) returns the current count; once it reaches 2, both
				// counters are called with true and the debug timer is zeroed.
				if (activity.findEdgeFailCount(false) >= 2) {
					activity.readFailCount(true);
					activity.findEdgeFailCount(true);

					// 디버깅용 인식시간 소모 확인값 초기화
					activity.debug_Time = 0;
				}
				
				// * 사용된 Mat는 전부 release 작업
				if (tCrop_Origin_Mat != null) tCrop_Origin_Mat.release();
			} else if (objHolotagData.getReadDataResult() != 1) { // Data read
				DLog.e("HCI", " >>> Find DataCode Fail");
				activity.setDebugText(" >>> Find DataCode Fail \n[time : " + System.currentTimeMillis() + " ]", true);
				
				// * 사용된 Mat는 전부 release 작업
				if (tCrop_Origin_Mat != null) tCrop_Origin_Mat.release();
			} else {
				// 태그 인식이 끝난 후 필요한 정보들을 가져온다.
				float tEdgeRectRatio = objHolotagData.getEdgeRectRatio();
				// Built before the second stage because objHolotagData is replaced below; the
				// order is hidden-code position, company code, tag code, hidden-code type.
				String tReadTagCode_result = String.valueOf(objHolotagData.getHiddenCodePos()) + objHolotagData.getCompanyCode() + objHolotagData.getTagCode() + objHolotagData.getHiddenCodeType();
				String tCompany_code = objHolotagData.getCompanyCode();
				DLog.e("HCI", " >>> tReadTagCode_result : " + tReadTagCode_result);
				
				// 2. 홀로그램 인식을 하자.
				switch (objHolotagData.getResult()) {
					case SUCCESS_READ: // 태그를 인식했다.
						DLog.i("HCI", "2.>>>> Find Security Mark");
				
						// 홀로그램 인식이 끝나기 전에는 인식이 완료되지 않았다는 사진과 효과를 보여준다.
						activity.showReadState(true);
						activity.startShowReadProgress();
						
						// @2-1. Hologram Find - 2nd 호출
						try {
							// The result replaces the first-stage data; an exception sets it to
							// null, which is reported as a failed search.
							objHolotagData = objReader.findSecurityMark_21x2(objHolotagData.getCompanyCode(), objHolotagData.getTagCode(), objHolotagData.getHiddenCodePos(), objHolotagData.getHiddenCodeType());
						} catch (BSTagReaderException e) {
							e.printStackTrace();
							objHolotagData = null;
						}
						if (objHolotagData == null) {
							DLog.e("HCI", " >>> Find Security Mark Fail");
							activity.setDebugText(" >>> Find Security Mark Fail \n[time : " + System.currentTimeMillis() + " ]", true);
							activity.showReadState(false);
							
						} else if (objHolotagData.getFindSecurityMark() != 1) { // find Security fail
							
							DLog.e("HCI", " >>> Check Security Mark fail");

							activity.setDebugText(" >>> Check Security Mark \n[time : " + System.currentTimeMillis() + " ]", true);
							
							// Only when the count reaches 5 is a fail result sent; on the first
							// miss the frame's start time goes into debug_Time so the debug text
							// can show the elapsed time.
							int tReadFailCount = activity.readFailCount(false);
							DLog.v("HCI", " [[[[[[[[[ 0.1. readFailCount() : " + tReadFailCount);
							if (tReadFailCount >= 5) {
								
								if (Vars.DEV_DEBUG_MODE) {
									String tReadTagCode_debug_result = 
											"CompanyCode   : " + objHolotagData.getCompanyCode() + "\n" +
											"HolotagCode   : " + objHolotagData.getTagCode() + "\n" +
											"HiddenCodePos : " + objHolotagData.getHiddenCodePos() + "\n" +
											"HiddenCodeType: " + objHolotagData.getHiddenCodeType() + "\n" +
											"[time : " + System.currentTimeMillis() + " ]" +
											"\nResult Count : " + tReadFailCount
											+ "\n >>> Read Result Time : " + (System.currentTimeMillis() - activity.debug_Time);
									activity.setDebugText(tReadTagCode_debug_result, true);
								}
								DLog.v("HCI", " >>>>> objHolotagData.getCompanyCode() : " + objHolotagData.getCompanyCode());
								
								DLog.e("HCI", " 1. sendTrueOrFalse() : " + tReadFailCount);
								DLog.e("HCI", " isFail () : " + objHolotagData.getTrueFalse());
								
								// 실패(0)로 결과를 전달한다.
								sendTrueOrFalse(0, objHolotagData, tReadTagCode_result, tCompany_code, tEdgeRectRatio, tSaveOriginMat);
								
							} else {
								// 1. 기본 read fail
								if (activity.debug_Time == 0 && tReadFailCount == 1) {
									// sTime is when this frame's decoding began, so the later
									// difference covers the time since that first miss.
									activity.debug_Time = sTime;
									DLog.i("HCI", " = debug_Time : " + activity.debug_Time);
								}
							}
							
							activity.showReadState(false);
							
						} else { // find Security success
							DLog.e("HCI", " >>> Read Success!  = " + objHolotagData.getFindSecurityMark());
							double dTestResultMatchRatio = objHolotagData.getMatchingValue2();
							activity.setDebugText(" >>> Read Success! " + dTestResultMatchRatio + " \n[time : " + System.currentTimeMillis() + " ]", true);
							
							// A pass sends 1 with the same RGBA crop, which sendTrueOrFalse clones
							// again.
							sendTrueOrFalse(1, objHolotagData, tReadTagCode_result, tCompany_code, tEdgeRectRatio, tSaveOriginMat);
							activity.showReadState(false);
						}
						break;
					default:
						break;
				}
				
				// * 사용된 Mat는 전부 release 작업
				if (tCrop_Origin_Mat != null) tCrop_Origin_Mat.release();
			}
			// Safe to release here because setRunningMat and CollectMat were given clones of this
			// Mat.
			tSaveOriginMat.release();

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Clears the flag so the caller can see that this frame is done.
		isRunning = false;
		if (isCancelled()) {

		}
	}
	
	/**
	 * 현재 사용중인 activity 셋팅
	 */
	public void setActivity(CaptureActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 코드의 검증 결과를 activity에 전달
	 * @param cert_result : 0:실패, 1:성공
	 */
	public void sendTrueOrFalse(int cert_result, BSTagData tReadDataTagResult, String tReadTagCode_result, String tCompany_code, float tEdgeRectRatio, Mat tSaveOriginMat) {
		// The current time in milliseconds becomes the token stored with the collected result.
		long tCollectToken = System.currentTimeMillis();
		
		CollectMat resultMat = null;
		
		if (activity != null) {
			// The CollectMat gets its own clone, so this method's caller can still release its
			// Mat.
			resultMat = new CollectMat(cert_result,
					tSaveOriginMat.clone(),
					tReadDataTagResult, 
					tCollectToken, 
					tCompany_code, 
					tReadTagCode_result,
					tEdgeRectRatio);
			
			// Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions
			// check only isAlive; if the result is not delivered, its cloned Mat is released here.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (activity.isAlive) activity.sendReadResultData(CaptureActivity.MSG_READ_RESULT, resultMat);
				else resultMat.getOriginMat().release();
			} else {
	            if (!activity.isDestroyed() && activity.isAlive) activity.sendReadResultData(CaptureActivity.MSG_READ_RESULT, resultMat);
	            else resultMat.getOriginMat().release();
			}
			
		}  
		
	}
	

}
