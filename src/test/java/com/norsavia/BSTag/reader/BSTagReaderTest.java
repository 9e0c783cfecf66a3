/*
 * Tests BSTagReader on sample PNGs and synthetic Mats. It checks both whole reads and the hologram
 * and security mark checks, and calls some private steps through reflection. OpenCV is loaded once
 * before all tests. Each test builds its own reader, so no counts or state carry over from one
 * test to the next.
 */
package com.norsavia.BSTag.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;

public class BSTagReaderTest {

	@BeforeClass
	public static void loadOpenCV() {
		Loader.load(opencv_java.class);
	}

	/** A reader set up as DecoderTask sets it up. */
	private static BSTagReader decoderTaskReader() {
		BSTagReader reader = new BSTagReader(null);
		reader.setDebugMode(2);
		// The image size is 424 x 424, the width CaptureActivityTest finds in the debug PNG of a
		// decoded frame.
		reader.setImageSize(424, 424, 0, 0, 0, 0);
		reader.setTagType(BSTagType.HYBRIDTAGV1_AND_HOLOGRAM);
		return reader;
	}

	private static Mat sample(String name) {
		// The path is relative to the working directory, so the tests must run from the module
		// root; imread gives an empty Mat for a missing file.
		return Imgcodecs.imread("src/test/resources/samples/" + name + ".png");
	}

	/**
	 * Asserts a full success, with both the edge find and the data read giving 1, and returns the
	 * data for further checks; the sample name is the failure message.
	 */
	private static BSTagData read(BSTagReader reader, String name) throws Exception {
		BSTagData data = reader.findHybridTag(sample(name));
		assertEquals(name, BSTagResultType.SUCCESS_READ, data.getResult());
		assertEquals(1, data.getFindEdgeResult());
		assertEquals(1, data.getReadDataResult());
		return data;
	}

	@Test
	public void readsTheCodesOfEachSampleTag() throws Exception {
		// Each row gives the sample, company code, tag code, hidden code position and hidden code
		// type. The counterfeit carries the same codes as the genuine sample, so reading alone
		// cannot tell them apart.
		String[][] expected = {
				{ "genuine", "1122", "05", "03", "01" },
				{ "genuine2", "1002", "09", "01", "02" },
				{ "counterfeit", "1122", "05", "03", "01" } };
		for (String[] e : expected) {
			BSTagData data = read(decoderTaskReader(), e[0]);
			assertEquals(e[1], data.getCompanyCode());
			assertEquals(e[2], data.getTagCode());
			assertEquals(e[3], data.getHiddenCodePos());
			assertEquals(e[4], data.getHiddenCodeType());
			// Every sample has an edge rectangle ratio of 0.89, within 0.01.
			assertEquals(0.89f, data.getEdgeRectRatio(), 0.01f);
		}
	}

	@Test
	public void aFrameWithoutTagOrImageIsNoSuccess() throws Exception {
		BSTagData data = decoderTaskReader().findHybridTag(sample("notag"));
		// A null result also counts as no success here.
		assertNotEquals(BSTagResultType.SUCCESS_READ, data == null ? null : data.getResult());
		// A null Mat gives a result carrying FAIL_INVALID_PARAMETER_MAT_IS_NULL rather than an
		// exception.
		assertEquals(BSTagResultType.FAIL_INVALID_PARAMETER_MAT_IS_NULL,
				decoderTaskReader().findHybridTag(null).getResult());
	}

	@Test
	public void securityMarkTellsGenuineFromCounterfeit() throws Exception {
		for (String name : new String[] { "genuine", "counterfeit" }) {
			BSTagReader reader = decoderTaskReader();
			BSTagData data = read(reader, name);
			// The mark search runs on the same reader right after its read, with the codes that
			// read gave.
			BSTagData mark = reader.findSecurityMark_21x2(data.getCompanyCode(), data.getTagCode(),
					data.getHiddenCodePos(), data.getHiddenCodeType());
			// The genuine sample must give 1 and the counterfeit 0.
			assertEquals(name, name.equals("genuine") ? 1 : 0, mark.getFindSecurityMark());
		}
	}

	private static int hologram(double b, double g, double r) throws Exception {
		// A uniform 40x40 patch with channels in OpenCV's B, G, R order; the 30x20 rect at (5,5)
		// lies inside it.
		Mat patch = new Mat(40, 40, CvType.CV_8UC3, new Scalar(b, g, r));
		return new BSTagReader(null).checkHologramTrueFalse(patch, new Rect(5, 5, 30, 20))
				.getHologramTrueFalse();
	}

	@Test
	public void hologramPatchIsJudgedByItsThreeHistogramTests() throws Exception {
		// bright, spread and bright on average: all three tests pass
		assertEquals(1, hologram(90, 150, 200));
		// dark but spread: only the spread test passes
		assertEquals(-1, hologram(20, 60, 100));
		// flat grey: none passes
		assertEquals(0, hologram(100, 100, 100));
		// white: its peaks lie in the last bin, bright but not spread
		assertEquals(1, hologram(255, 255, 255));
	}

	/** Calls one of the reader's private steps, as findHybridTag does. */
	private static Object step(String name, Class<?>[] types, Object... args) throws Exception {
		// getDeclaredMethod needs the exact parameter types, and setAccessible opens the private
		// method; each call uses a new reader.
		Method method = BSTagReader.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(new BSTagReader(null), args);
	}

	@Test
	public void otsuThresholdSplitsALargeTwoLevelHistogram() throws Exception {
		// There are 256 bins, one per grey level. Only bins 50 and 200 are filled, with 60000
		// each, so the total passed is 120000.
		int[] histogram = new int[256];
		histogram[50] = 60000;
		histogram[200] = 60000;
		// the middle of the plateau between the two levels
		assertEquals(124, step("calcOtsuThreshold", new Class<?>[] { int[].class, int.class }, histogram, 120000));
	}

	@Test
	public void dataCodeReaderRejectsAMissingOrLightBar() throws Exception {
		Class<?>[] types = { Mat.class, int.class };
		// An all-white 40x400 strip has no bar, so readDataCode gives null.
		assertNull(step("readDataCode", types, new Mat(40, 400, CvType.CV_8UC1, new Scalar(255)), 1));
		// 26 columns: a bar of dark and white stripes averages about 150 in each block
		Mat stripes = new Mat(40, 200, CvType.CV_8UC1, new Scalar(255));
		// Columns alternate two dark (49) and two white (255), so every four columns average
		// (2*49+2*255)/4 = 152.
		for (int col = 0; col < 200; col += 4) {
			stripes.colRange(col, col + 2).setTo(new Scalar(49));
		}
		assertNull(step("readDataCode", types, stripes, 1));
	}

	@Test
	public void dataBandSpansBothDarkEdges() throws Exception {
		// A white 10x100 band with dark columns 10 to 19 and 80 to 89.
		Mat band = new Mat(10, 100, CvType.CV_8UC1, new Scalar(255));
		band.colRange(10, 20).setTo(new Scalar(0));
		band.colRange(80, 90).setTo(new Scalar(0));
		// from the first column of the left edge to one past the last of the right edge
		assertEquals(new Point(10, 90), step("RemoveVerticalEmptyLine", new Class<?>[] { Mat.class }, band));
	}

	@Test
	public void detectionSummariesFollowTheirCounts() {
		BSTagReader reader = new BSTagReader(null);
		// Press detection needs lines on both the left and the bottom axis. One histogram area, or
		// one security mark, is enough for its own summary. resetResult clears all three.
		reader.m_resultHM_countLeftLine = 2;
		assertFalse("lines on one axis only", reader.getResultHoloPress());
		reader.m_resultHM_countBottomLine = 2;
		assertTrue(reader.getResultHoloPress());
		reader.m_resultHM_countHistoArea = 1;
		reader.m_resultSM_count = 1;
		assertTrue(reader.getResultHoloHistogram());
		assertTrue(reader.getResultSecurityMark());
		reader.resetResult();
		assertFalse(reader.getResultHoloPress());
		assertFalse(reader.getResultHoloHistogram());
		assertFalse(reader.getResultSecurityMark());
	}
}
