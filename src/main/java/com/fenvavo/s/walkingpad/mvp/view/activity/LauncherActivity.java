/*
 * Shows the launcher layout under a translucent status bar, waits three seconds, then opens home
 * for a signed-in user or sign-in otherwise, and closes itself.
 */
package com.fenvavo.s.walkingpad.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;

import com.avos.avoscloud.AVUser;
import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.s.walkingpad.base.activity.BaseActivity;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

public class LauncherActivity extends BaseActivity {

  @Override protected int getLayoutId() {
    return R.layout.activity_launcher;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    QMUIStatusBarHelper.translucent(this);

    // The check runs after the delay, so it sees the sign-in state at that moment rather than at
    // creation.
    findViewById(R.id.rootView).postDelayed(new Runnable() {
      @Override public void run() {
        if (AVUser.getCurrentUser() != null) {
          // The database helper is set up only for a signed-in user, before home starts.
          WalkingPadApplication.getInstance().initDBHelper();
          startActivity(new Intent(LauncherActivity.this, HomeActivity.class));
        } else {
          startActivity(new Intent(LauncherActivity.this, SignInActivity.class));
        }
        // Finishing removes the launcher so that back does not return to it.
        finish();
      }
    }, 3000);
  }
}
