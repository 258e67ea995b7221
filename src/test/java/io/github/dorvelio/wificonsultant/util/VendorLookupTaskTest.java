/*
 * Checks the vendor lookup by MAC prefix, both through VendorLookupTask.doInBackground called
 * directly and through VendorLogo and BssidVendorCache. On that second path a cache miss starts a
 * background lookup, whose answer is then kept in memory and, for a known vendor, in a file in the
 * cache folder. drain waits on the serial AsyncTask executor so that lookups queued before it have
 * finished.
 */
package io.github.dorvelio.wificonsultant.util;

import android.os.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import io.github.dorvelio.wificonsultant.R;
import io.github.dorvelio.wificonsultant.Radio;
import io.github.dorvelio.wificonsultant.data.helper.BssidVendorCache;
import io.github.dorvelio.wificonsultant.data.wifi.VendorLogo;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class VendorLookupTaskTest {

    @Before
    public void setUp() throws Exception {
        Radio.reset();
    }

    private static VendorLookupTask task() {
        // The second constructor argument is left null, because only doInBackground is called on
        // these tasks.
        return new VendorLookupTask(RuntimeEnvironment.getApplication(), null);
    }

    /** Waits until the lookups started so far have run and delivered their results. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in submission order, so this marker runs
        // only after every lookup queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        Radio.settle(() -> done.getCount() == 0);
    }

    @Test
    public void cacheLooksUpOnceThenAnswersFromMemoryAndDisk() throws Exception {
        // On the first call nothing is cached yet, so the generic router icon comes back and a
        // lookup is queued.
        assertEquals(R.drawable.ic_router_green, VendorLogo.getVendorLogo("f4:f2:6d:01:02:03"));
        drain();
        assertEquals("TP-LINK TECHNOLOGIES CO.LTD. CN", BssidVendorCache.getInstance().get("f4:f2:6d:01:02:03"));
        // The upper-case spelling finds the entry stored under lower case, and the vendor-specific
        // logo replaces the generic one.
        assertEquals(R.drawable.ic_vendor_logo_tplink, VendorLogo.getVendorLogo("F4:F2:6D:01:02:03"));
        Radio.reset(); // the memory cache is gone; the file in the cache folder answers
        assertEquals("TP-LINK TECHNOLOGIES CO.LTD. CN", BssidVendorCache.getInstance().get("F4:F2:6D:01:02:03"));
    }

    @Test
    public void unknownPrefixIsKeptEmptyInMemoryOnly() throws Exception {
        assertNull(BssidVendorCache.getInstance().get("FC:00:00:01:02:03"));
        drain();
        // A prefix with no vendor is cached as an empty string, which still gives the generic
        // icon.
        assertEquals("", BssidVendorCache.getInstance().get("FC:00:00:01:02:03"));
        assertEquals(R.drawable.ic_router_green, VendorLogo.getVendorLogo("FC:00:00:01:02:03"));
        Radio.reset();
        // After the reset it is null again, because empty answers are not written to disk.
        assertNull(BssidVendorCache.getInstance().get("FC:00:00:01:02:03"));
        // The lookup started by the get above is drained here so it finishes inside this test.
        drain();
    }

    @Test
    public void threeSpellingsGiveTheVendor() {
        // Colons, dashes and bare hex digits all give the same vendor.
        for (String mac : new String[]{"f4:f2:6d:01:02:03", "F4-F2-6D-01-02-03", "f4f26d010203"}) {
            assertEquals(mac, "TP-LINK TECHNOLOGIES CO.,LTD. CN", task().doInBackground(mac));
        }
        // Three octets alone, or mixed separators, give an empty string.
        assertEquals("", task().doInBackground("f4:f2:6d"));
        assertEquals("", task().doInBackground("f4:f2-6d:01:02:03"));
    }

    @Test
    public void lookupClearsFlagBitsAndJoinsTwoLines() {
        // 0x02 in the first octet is a flag bit: 02:03:93 is looked up as 00:03:93
        assertEquals("Apple, Inc. US", task().doInBackground("02:03:93:01:02:03"));
        assertEquals("Private", task().doInBackground("9C:93:E4:01:02:03"));
    }
}
