package com.ixnevio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.cyritra.hdc.operator.CustomEvent;
import org.cyritra.hdc.operator.EventReporter;
import org.cyritra.hdc.operator.HdcCenter;
import org.cyritra.hdc.operator.PlayerLoginOperator;
import org.cyritra.hdc.operator.PlayerLogoutOperator;
import org.cyritra.hdc.operator.PlayerOrderOperator;
import org.cyritra.hdc.operator.PlayerRegisterOperator;
import org.cyritra.hdc.operator.PlayerStageOperator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example of the analytics library, run under Robolectric against the collector: the
 * game sets its ids and key, inits the library, commits one event of each kind and starts
 * heartbeats; then the uploader runs for a few seconds and is shut down.
 */
@RunWith(RobolectricTestRunner.class)
public class HdcExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        HdcCenter.setGameId(1001);
        HdcCenter.setKey("demo-key");
        HdcCenter.setChannelId("googleplay");
        HdcCenter.init(app);
        HdcCenter.reportActive(app);

        PlayerRegisterOperator.create(app).setGameUserId("u1").setRole("r1", "Archer").commit(app);
        PlayerLoginOperator.getInstance(app).setLevel(3).setVipLevel(1).setRegisterTime("20261201000000").commit(app);
        PlayerOrderOperator.create(app, "ORD1").commit(app);
        PlayerOrderOperator.getOrCreate(app, "ORD1", 1).setOrderAmount(99).setCharge(60).commit(app);
        PlayerStageOperator.renew(app).setStageType(1).setStageId("1-1").commit(app);
        PlayerStageOperator.getInstance(app).setResultType(1).commit(app);
        CustomEvent.create(app).setEventType("shop").setEventSubType("open").setEventState("ok")
                .setEventProperty("tab", "gems").commit(app);
        PlayerLogoutOperator.create(app).setLevel(3).commit(app);
        EventReporter.getInstance(app).startHeartbeat();

        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        EventReporter.getInstance(app).shutdown();
    }
}
