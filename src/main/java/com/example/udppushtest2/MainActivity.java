/*
 * Shows one screen whose start button gets an AlarmUtl for this activity and calls its ScheduleJob
 * with "test", 10 and 1.
 */
package com.example.udppushtest2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnevio.push.alarm.AlarmUtl;

public class MainActivity extends Activity {

    private Button startBtn;
    /**
     * Holds the activity so the click listener below can pass it, since "this" inside the
     * anonymous listener is the listener itself.
     */
    MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainActivity = this;

        startBtn = findViewById(R.id.demo_start_button);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmUtl alarmUtl = AlarmUtl.GetAlarmUtl(mainActivity);
                alarmUtl.ScheduleJob("test",10,1);
            }
        });
    }
}
