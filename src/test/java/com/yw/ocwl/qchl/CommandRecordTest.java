/*
 * Checks that CommandRecord lists only one device's sent commands and shows its no-result text
 * when there are none. A record is written straight through SendDao in the shape CommandN's SMS
 * receiver keeps, and then the screen is opened twice. With DeviceID 105 it shows that record as
 * key and content, and the no-result view is gone. Opened with no extra, it lists the signed-in
 * selection's records, which are none.
 */
package com.yw.ocwl.qchl;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.yw.TestUtil;
import com.yw.database.SendDao;
import com.yw.model.ItemRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sent-command records: only the device's own, and "no data" when it has none. */
@RunWith(RobolectricTestRunner.class)
public class CommandRecordTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.start();
        // Signing in to device 107 matters for the second half: the record below belongs to 105,
        // not to the selected device.
        TestUtil.signIn(2, "south", "south123", 107);
    }

    @Test
    public void showsTheDevicesRecordsOrNoData() {
        // what CommandN's SMS receiver keeps after a sent command
        ItemRecord sent = new ItemRecord();
        sent.deviceId = 105;
        sent.sendTime = "2026/12/15 08:00:00";
        sent.commandKey = "run";
        sent.content = "run,30";
        // SendDao is created with null and saves the record directly, so the test does not depend
        // on an SMS send.
        new SendDao(null).saveSend(sent);

        CommandRecord screen = CommandNTest.open(CommandRecord.class, new Intent().putExtra("DeviceID", 105));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_result).getVisibility());
        // The row joins the key and the content with two spaces.
        assertEquals("run  run,30", CommandNTest.firstRecord(screen));

        // none for the selected device
        screen = CommandNTest.open(CommandRecord.class, new Intent());
        // An empty adapter is paired with a visible tv_no_result; both are needed because the view
        // is hidden whenever records exist.
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_result).getVisibility());
    }
}
