package com.tutk.P2PCam264;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

import java.util.Iterator;

public class RecordingSettings
extends Activity
implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, IRegisterIOTCListener
{
  private CameraDevice camera = null;
  private ImageButton confirmButton;
  private ImageButton cancelButton;
  RadioGroup resolutionGroup;
  private int selectedResolution;
  int currentResolution;
  private ViewGroup progressContainer;
  private Handler handler = new SettingsMessageHandler(this);
  private Runnable hideProgressTask = new HideProgressTask2(this);

  final void setProgressVisible(boolean paramBoolean)
  {
    if (this.hideProgressTask != null) {
      this.handler.removeCallbacks(this.hideProgressTask);
    }
    ViewGroup local1 = this.progressContainer;
    local1.setVisibility(paramBoolean ? View.VISIBLE : View.GONE);
    // the progress overlay hides itself after 25 seconds
    if (paramBoolean) {
      this.handler.postDelayed(this.hideProgressTask, 25000L);
    }
  }

  public void onCheckedChanged(RadioGroup paramRadioGroup, int paramInt)
  {
    if (paramRadioGroup.equals(this.resolutionGroup))
    {
      switch (paramInt)
      {
      case R.id.recording_resolution_vga:
        this.selectedResolution = 1;
        break;
      case R.id.recording_resolution_hd:
        this.selectedResolution = 0;
        break;
      default:
        break;
      }
    }
  }

  public void onClick(View paramView)
  {
    if (paramView.equals(this.confirmButton) && this.camera != null)
    {
      setProgressVisible(true);
      if ((1 == this.selectedResolution) && (1 != this.currentResolution)) {
        this.camera.sendIOCtrl(0, -16777196, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(1));
      } else if ((0 == this.selectedResolution) && (0 != this.currentResolution)) {
        this.camera.sendIOCtrl(0, -16777196, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
      } else {
        setProgressVisible(false);
        finish();
      }
    } else if (paramView.equals(this.cancelButton)) {
      finish();
    }
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.recording_settings);
    Bundle localBundle = getIntent().getExtras();
    String str1 = localBundle.getString("key_uuid");
    String str2 = localBundle.getString("key_uid");
    Iterator localIterator = MainActivity.cameraList.iterator();
    while (localIterator.hasNext())
    {
      CameraDevice localCameraDevice = (CameraDevice)localIterator.next();
      if ((str1.equalsIgnoreCase(localCameraDevice.getUuid())) && (str2.equalsIgnoreCase(localCameraDevice.getUid())))
      {
        this.camera = localCameraDevice;
        this.camera.registerIOTCListener(this);
        break;
      }
    }
    this.resolutionGroup = ((RadioGroup)findViewById(R.id.recording_resolution));
    this.resolutionGroup.setOnCheckedChangeListener(this);
    int i = (int)(IOTCamViewer.screenWidth / 2.0F);
    int j = (int)(i * 170.0F / 640.0F);
    this.confirmButton = ((ImageButton)findViewById(R.id.recording_settings_confirm));
    this.confirmButton.getLayoutParams().width = i;
    this.confirmButton.getLayoutParams().height = j;
    this.confirmButton.setOnClickListener(this);
    this.cancelButton = ((ImageButton)findViewById(R.id.recording_settings_cancel));
    this.cancelButton.getLayoutParams().width = i;
    this.cancelButton.getLayoutParams().height = j;
    this.cancelButton.setOnClickListener(this);
    this.progressContainer = ((ViewGroup)findViewById(R.id.recording_settings_progressbar_container));
    this.progressContainer.setOnTouchListener(this);
  }

  protected void onDestroy()
  {
    super.onDestroy();
    if (this.camera != null) {
      this.camera.unregisterIOTCListener(this);
    }
    setProgressVisible(false);
  }

  protected void onResume()
  {
    super.onResume();
    setProgressVisible(true);
    if (this.camera != null)
      this.camera.sendIOCtrl(0, -16777197, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    return true;
  }

  public void receiveChannelInfo(Camera paramCamera, int paramInt1, int paramInt2) {}

  public void receiveFrameData(Camera paramCamera, int paramInt, Bitmap paramBitmap) {}

  public void receiveFrameInfo(Camera paramCamera, int paramInt1, long paramLong, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {}

  public void receiveIOCtrlData(Camera paramCamera, int paramInt1, int paramInt2, byte[] paramArrayOfByte)
  {
    if (paramCamera == this.camera)
    {
      Bundle localBundle = new Bundle();
      localBundle.putInt("avChannel", paramInt1);
      localBundle.putByteArray("data", paramArrayOfByte);
      Message localMessage = this.handler.obtainMessage();
      localMessage.what = paramInt2;
      localMessage.setData(localBundle);
      this.handler.sendMessage(localMessage);
    }
  }

  public void receiveSessionInfo(Camera paramCamera, int paramInt) {}
}
