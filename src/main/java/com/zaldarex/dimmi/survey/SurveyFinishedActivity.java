/*
 * Shows the survey-finished screen and closes it by itself 1.5 seconds after it is created.
 * Closing it sends control back to SurveyActivity's onActivityResult, which then finishes the
 * survey screen too.
 */
package com.zaldarex.dimmi.survey;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.zaldarex.dimmi.R;

public class SurveyFinishedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_finished);

        Runnable closeRunnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

        // A Handler created without arguments binds to the main thread's looper, so finish runs on
        // the UI thread.
        Handler h = new Handler();
        h.postDelayed(closeRunnable, 1500L);
    }
}
