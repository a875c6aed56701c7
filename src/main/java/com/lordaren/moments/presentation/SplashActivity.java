/*
 * Starts CaptureActivity as soon as it is created, then finishes itself so it does not stay in the
 * back stack.
 */
package com.lordaren.moments.presentation;

import android.content.Intent;
import android.os.Bundle;

import com.lordaren.moments.presentation.base.BaseActivity;
import com.lordaren.moments.presentation.capture.CaptureActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, CaptureActivity.class));
        finish();
    }
}
