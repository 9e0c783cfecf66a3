/*
 * Checks Funcs.getServerUrl without Android. For DEV_BASE and IDC_BASE the timeout flag changes
 * the URL. For TEST_PC it is always localhost:8080 followed by the path.
 */
package peltara.icraft.android.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class FuncsTest {

	@Test
	public void serverUrlTurnsToTheBackupWhileTheTimeoutFlagIsSet() {
		for (int mode : new int[] { Vars._CONNECT_MODE.DEV_BASE, Vars._CONNECT_MODE.IDC_BASE }) {
			assertNotEquals(Funcs.getServerUrl(mode, false, "cert"), Funcs.getServerUrl(mode, true, "cert"));
		}
		assertEquals("http://localhost:8080/cert", Funcs.getServerUrl(Vars._CONNECT_MODE.TEST_PC, false, "cert"));
		assertEquals("http://localhost:8080/cert", Funcs.getServerUrl(Vars._CONNECT_MODE.TEST_PC, true, "cert"));
	}
}
