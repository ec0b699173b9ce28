/*
 * Shows the welcome layout and closes when its close button is pressed.
 */
package com.eldavik.haveeru;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * The first-run screen that MainActivity opens once per install.
 */
public class Welcome extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to the screen that started this one; nothing is written to
                // preferences here.
                finish();
            }
        });
    }
}
