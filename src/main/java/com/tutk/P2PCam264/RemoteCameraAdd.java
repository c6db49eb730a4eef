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
import java.net.HttpURLConnection;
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
  static void downloadAndInstall(Activity paramRemoteCameraAdd, String paramString)
    throws IOException
  {
    if (URLUtil.isNetworkUrl(paramString))
    {
      InputStream localInputStream = ((HttpURLConnection)new URL(paramString).openConnection()).getInputStream();
      if (localInputStream != null)
      {
        BufferedInputStream localBufferedInputStream = new BufferedInputStream(localInputStream);
        File localFile = File.createTempFile("BarcodeScanner", ".apk", Environment.getExternalStorageDirectory());
        FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
        byte[] arrayOfByte = new byte[1024];
        int i;
        while ((i = localBufferedInputStream.read(arrayOfByte)) > 0) {
          localFileOutputStream.write(arrayOfByte, 0, i);
        }
        try
        {
          localFileOutputStream.flush();
          localFileOutputStream.close();
        }
        catch (Exception localException)
        {
          System.out.println("error: " + localException.getMessage());
        }
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Intent.ACTION_VIEW);
        localIntent.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");
        paramRemoteCameraAdd.startActivity(localIntent);
      }
    }
  }

  static boolean isExternalStorageMounted()
  {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    if ((paramInt1 == 0) && (paramInt2 == RESULT_OK))
    {
      String str = paramIntent.getStringExtra("SCAN_RESULT");
      this.uidInput.setText(str);
    }
  }

  public void onClick(View paramView)
  {
    if (paramView.equals(this.qrCodeButton))
    {
      Intent localIntent = new Intent("com.google.zxing.client.android.SCAN");
      if (getPackageManager().queryIntentActivities(localIntent, PackageManager.MATCH_DEFAULT_ONLY).size() != 0)
      {
        localIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        startActivityForResult(localIntent, 0);
      }
      else
      {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getText(R.string.tips_warning)).setMessage(getText(R.string.tips_no_barcode_scanner)).setPositiveButton(getText(R.string.ok), new DialogOkListener(this)).setNegativeButton(getText(R.string.cancel), new NoOpClickListener()).show();
      }
    }
    else if (paramView.equals(this.confirmButton))
    {
      String str1 = this.deviceNameInput.getText().toString();
      if (TextUtils.isEmpty(str1)) {
        str1 = getResources().getString(R.string.remote_camera_default_name);
      }
      String str2 = this.uidInput.getText().toString().trim();
      String str3 = this.passwordInput.getText().toString().trim();
      if (str1.length() == 0)
      {
        MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_camera_name), getText(R.string.ok));
        return;
      }
      if (str2.length() == 0)
      {
        MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid), getText(R.string.ok));
        return;
      }
      if (str2.length() != 20)
      {
        MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_uid_character), getText(R.string.ok));
        return;
      }
      if (str3.length() == 0)
      {
        MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_dev_security_code), getText(R.string.ok));
        return;
      }
      boolean bool = false;
      Iterator localIterator = MainActivity.cameraList.iterator();
      while (localIterator.hasNext()) {
        if (str2.equalsIgnoreCase(((CameraDevice)localIterator.next()).getUid())) {
          bool = true;
        }
      }
      if (bool)
      {
        MainActivity.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
        return;
      }
      long l = new CameraDatabase(this).addDevice(str1, str2, "", "", "admin", str3);
      ToastUtil.makeToast(this, getText(R.string.tips_add_camera_ok).toString(), Toast.LENGTH_SHORT).show();
      Bundle localBundle = new Bundle();
      localBundle.putLong("db_id", l);
      localBundle.putString("dev_nickname", str1);
      localBundle.putString("dev_uid", str2);
      localBundle.putString("dev_name", "");
      localBundle.putString("dev_pwd", "");
      localBundle.putString("view_acc", "admin");
      localBundle.putString("view_pwd", str3);
      localBundle.putString("ip", "");
      localBundle.putInt("video_quality", 0);
      localBundle.putInt("camera_channel", 0);
      Intent local1 = new Intent();
      local1.putExtras(localBundle);
      setResult(RESULT_OK, local1);
      finish();
    }
    else if (paramView.equals(this.cancelButton))
    {
      finish();
    }
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.remote_camera_add);
    this.uidInput = ((EditText)findViewById(R.id.remote_camera_add_uid));
    int i = (int)(IOTCamViewer.screenWidth / 2.0F);
    int j = (int)(i * 170.0F / 640.0F);
    this.qrCodeButton = ((Button)findViewById(R.id.remote_camera_add_qrcode));
    this.qrCodeButton.getLayoutParams().width = i;
    this.qrCodeButton.getLayoutParams().height = j;
    this.qrCodeButton.setOnClickListener(this);
    this.passwordInput = ((EditText)findViewById(R.id.remote_camera_add_password));
    this.deviceNameInput = ((EditText)findViewById(R.id.remote_camera_add_device_name));
    this.confirmButton = ((ImageButton)findViewById(R.id.remote_camera_add_confirm));
    this.confirmButton.getLayoutParams().width = i;
    this.confirmButton.getLayoutParams().height = j;
    this.confirmButton.setOnClickListener(this);
    this.cancelButton = ((ImageButton)findViewById(R.id.remote_camera_add_cancel));
    this.cancelButton.getLayoutParams().width = i;
    this.cancelButton.getLayoutParams().height = j;
    this.cancelButton.setOnClickListener(this);
  }
}
