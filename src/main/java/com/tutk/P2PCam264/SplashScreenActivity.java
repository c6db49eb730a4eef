/*
 * Shows a full-screen, title-less splash with the app version as overlay text, then posts
 * StartMainTask on a Handler. The static firstLaunch flag lives for the process: the first launch
 * waits 2000 ms, later ones hide the splash view and wait only 500 ms.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.yarborough.sbt0004.R;

public class SplashScreenActivity
extends Activity
{
  private static boolean firstLaunch = true;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.splash);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    // Stays empty if the package lookup fails, so the splash then draws no text.
    String versionName = "";
    try
    {
      versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e) {}
    Splash splash = (Splash) findViewById(android.R.attr.theme);
    if (splash != null)
    {
      splash.setOverlayText(versionName);
      if (!firstLaunch) {
        splash.setVisibility(View.INVISIBLE);
      }
    }
    new Handler().postDelayed(new StartMainTask(this), firstLaunch ? 2000 : 500);
    // Cleared after the first creation, so every later creation in the same process takes the
    // short, hidden path.
    firstLaunch = false;
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }
}
