/*
 * Checks that LogBridge, when the TXCLog method is not found, still logs at every level through
 * android.util.Log, and that it logs at info level each time.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Without TXCLog, every level goes to android.util.Log at info level. */
@RunWith(RobolectricTestRunner.class)
public class LogBridgeTest {

    @Test
    public void withoutTxcLogEveryLevelGoesToAndroidLog() {
        LogBridge.logInfo("BoardLog", "info");
        LogBridge.logDebug("BoardLog", "debug");
        LogBridge.logWarn("BoardLog", "warn");

        // A null txLogMethod shows that the fallback path was the one taken.
        assertNull(LogBridge.txLogMethod);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BoardLog");
        // Three calls give three entries, kept in call order.
        assertEquals(3, logs.size());
        assertEquals("info debug warn", logs.get(0).msg + " " + logs.get(1).msg + " " + logs.get(2).msg);
        for (ShadowLog.LogItem item : logs) {
            // The debug and warn calls are logged at INFO too.
            assertEquals(Log.INFO, item.type);
        }
    }
}
