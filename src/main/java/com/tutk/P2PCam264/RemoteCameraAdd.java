/*
 * Collects a remote camera's UID, nickname and password, validates them and stores a new device
 * through CameraDatabase. The UID can be filled by a QR scan: an external scan intent started with
 * request code 0, whose result onActivityResult copies into the UID field. If no app handles that
 * intent, a dialog offers the choice through DialogOkListener. On success the stored fields return
 * to the caller as RESULT_OK extras. A static helper can download an APK and hand it to the
 * package installer.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

public class RemoteCameraAdd
extends Activity
implements View.OnClickListener
{
  private final int defaultChannel = 0;
  private EditText uidInput;
  private EditText deviceNameInput;
  private EditText passwordInput;
  private Button qrCodeButton;
  private ImageButton confirmButton;
  private ImageButton cancelButton;

  // downloads an APK into external storage and opens the package installer for it
  static void downloadAndInstall(Activity activity, String url)
    throws IOException
  {
    // Anything that is not an http or https URL returns without doing anything.
    if (URLUtil.isNetworkUrl(url))
    {
      InputStream input = new URL(url).openConnection().getInputStream();
      if (input != null)
      {
        BufferedInputStream bufferedInput = new BufferedInputStream(input);
        // Creates a uniquely named temp file in the root of external storage, so that storage must
        // be writable.
        File apkFile = File.createTempFile("BarcodeScanner", ".apk", Environment.getExternalStorageDirectory());
        FileOutputStream output = new FileOutputStream(apkFile);
        byte[] buffer = new byte[1024];
        int count;
        // Copies in 1024-byte chunks until read returns -1 at end of stream.
        while ((count = bufferedInput.read(buffer)) > 0) {
          output.write(buffer, 0, count);
        }
        // Only the flush and close are guarded; an IOException during the download or copy
        // propagates to the caller before the installer is launched.
        try
        {
          output.flush();
          output.close();
        }
        catch (Exception e)
        {
          System.out.println("error: " + e.getMessage());
        }
        Intent intent = new Intent();
        // Needed because the intent may be started from a context outside the current task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file to the system installer.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        activity.startActivity(intent);
      }
    }
  }

  static boolean isExternalStorageMounted()
  {
    // Returns false for any other state, including read-only mounted media.
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 0 matches the scan started in onClick; a cancelled scan leaves the UID field
    // untouched.
    if ((requestCode == 0) && (resultCode == RESULT_OK))
    {
      this.uidInput.setText(data.getStringExtra("SCAN_RESULT"));
    }
  }

  public void onClick(View v)
  {
    if (v.equals(this.qrCodeButton))
    {
      Intent intent = new Intent("com.google.zxing.client.android.SCAN");
      // Checks that some installed activity answers the scan action before starting it, since
      // starting an unhandled intent would throw.
      if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0)
      {
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(intent, 0);
      }
      else
      {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getText(R.string.tips_warning)).setMessage(getText(R.string.tips_no_barcode_scanner)).setPositiveButton(getText(R.string.ok), new DialogOkListener(this)).setNegativeButton(getText(R.string.cancel), new NoOpClickListener()).show();
      }
    }
    else if (v.equals(this.confirmButton))
    {
      String nickname = this.deviceNameInput.getText().toString();
      // The default name fills a blank nickname, so the empty-name check below only fires if that
      // resource string is itself empty; the nickname, unlike the UID and password, is not
      // trimmed.
      if (TextUtils.isEmpty(nickname)) {
        nickname = getResources().getString(R.string.remote_camera_default_name);
      }
      String uid = this.uidInput.getText().toString().trim();
      String password = this.passwordInput.getText().toString().trim();
      if (nickname.length() == 0)
      {
        MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
        return;
      }
      if (uid.length() == 0)
      {
        MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.ok));
        return;
      }
      // The trimmed UID must be exactly 20 characters; for example, 19 characters shows the
      // character warning and nothing is saved.
      if (uid.length() != 20)
      {
        MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character), getText(R.string.ok));
        return;
      }
      if (password.length() == 0)
      {
        MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
        return;
      }
      boolean exist = false;
      // Scans every device without stopping early; matching ignores case, so a lower-case UID
      // collides with the same UID stored in upper case.
      Iterator<CameraDevice> iterator = MainActivity.cameraList.iterator();
      while (iterator.hasNext()) {
        if (uid.equalsIgnoreCase(iterator.next().getUid())) {
          exist = true;
        }
      }
      if (exist)
      {
        MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
        return;
      }
      // Saves with empty device name and device password, view account admin and the entered
      // password as view password; the returned row id goes back to the caller as db_id.
      long id = new CameraDatabase(this).addDevice(nickname, uid, "", "", "admin", password);
      ToastUtil.makeToast(this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
      Bundle bundle = new Bundle();
      bundle.putLong("db_id", id);
      bundle.putString("dev_nickname", nickname);
      bundle.putString("dev_uid", uid);
      bundle.putString("dev_name", "");
      // The result mirrors the stored row: empty dev_pwd and ip, video quality 0 and channel 0.
      bundle.putString("dev_pwd", "");
      bundle.putString("view_acc", "admin");
      bundle.putString("view_pwd", password);
      bundle.putString("ip", "");
      bundle.putInt("video_quality", 0);
      bundle.putInt("camera_channel", 0);
      Intent intent = new Intent();
      intent.putExtras(bundle);
      setResult(RESULT_OK, intent);
      finish();
    }
    else if (v.equals(this.cancelButton))
    {
      finish();
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.remote_camera_add);
    this.uidInput = ((EditText)findViewById(R.id.remote_camera_add_uid));
    // Uses the same half-screen-width sizing as the other settings screens; 170/640 sets the
    // button aspect ratio.
    int buttonWidth = (int)(IOTCamViewer.screenWidth / 2.0F);
    int buttonHeight = (int)(buttonWidth * 170.0F / 640.0F);
    this.qrCodeButton = ((Button)findViewById(R.id.remote_camera_add_qrcode));
    this.qrCodeButton.getLayoutParams().width = buttonWidth;
    this.qrCodeButton.getLayoutParams().height = buttonHeight;
    this.qrCodeButton.setOnClickListener(this);
    this.passwordInput = ((EditText)findViewById(R.id.remote_camera_add_password));
    this.deviceNameInput = ((EditText)findViewById(R.id.remote_camera_add_device_name));
    this.confirmButton = ((ImageButton)findViewById(R.id.remote_camera_add_confirm));
    this.confirmButton.getLayoutParams().width = buttonWidth;
    this.confirmButton.getLayoutParams().height = buttonHeight;
    this.confirmButton.setOnClickListener(this);
    this.cancelButton = ((ImageButton)findViewById(R.id.remote_camera_add_cancel));
    this.cancelButton.getLayoutParams().width = buttonWidth;
    this.cancelButton.getLayoutParams().height = buttonHeight;
    this.cancelButton.setOnClickListener(this);
  }
}
