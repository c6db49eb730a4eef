/*
 * Lets the user switch a camera's recording resolution between two options (VGA radio maps to 1,
 * HD radio to 0) for the camera whose uuid and uid arrive as intent extras. Each resume shows the
 * progress overlay and sends an IO control request to the camera. Replies come in through
 * receiveIOCtrlData and are reposted to the SettingsMessageHandler, with the ioType as the message
 * code. Confirm sends a change request only when the chosen value differs from currentResolution;
 * otherwise it just closes.
 */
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
  /**
   * Holds 1 for the VGA radio and 0 for HD; it stays 0 until a radio is checked.
   */
  private int selectedResolution;
  /**
   * Not assigned in this class, so it keeps its default of 0 unless other code sets it; onClick
   * compares the selection against it.
   */
  int currentResolution;
  private ViewGroup progressContainer;
  private Handler handler = new SettingsMessageHandler(this);
  private Runnable hideProgressTask = new RecordingSettingsTimeoutTask(this);

  /**
   * Cancels any pending hide task first, so repeated calls never stack timers and each show
   * restarts the countdown.
   */
  final void setProgressVisible(boolean show)
  {
    if (this.hideProgressTask != null) {
      this.handler.removeCallbacks(this.hideProgressTask);
    }
    this.progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    // the progress overlay hides itself after 25 seconds
    if (show) {
      this.handler.postDelayed(this.hideProgressTask, 25000L);
    }
  }

  public void onCheckedChanged(RadioGroup group, int checkedId)
  {
    if (group.equals(this.resolutionGroup))
    {
      switch (checkedId)
      {
      case R.id.recording_resolution_vga:
        this.selectedResolution = 1;
        break;
      case R.id.recording_resolution_hd:
        this.selectedResolution = 0;
        break;
      // Any other id leaves the previous selection unchanged.
      default:
        break;
      }
    }
  }

  public void onClick(View view)
  {
    // With no matching camera, confirm does nothing at all and the screen stays open.
    if (view.equals(this.confirmButton) && this.camera != null)
    {
      setProgressVisible(true);
      // Example: selected 1 and current 0 sends parseContent(1); the overlay stays up and the
      // activity is not finished here, so the screen waits for a reply or the timeout.
      if ((1 == this.selectedResolution) && (1 != this.currentResolution)) {
        this.camera.sendIOCtrl(0, -16777196, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(1));
      } else if ((0 == this.selectedResolution) && (0 != this.currentResolution)) {
        this.camera.sendIOCtrl(0, -16777196, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
      } else {
        // Nothing to change: hiding the overlay also cancels its timer before the activity closes.
        setProgressVisible(false);
        finish();
      }
    } else if (view.equals(this.cancelButton)) {
      finish();
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recording_settings);
    Bundle extras = getIntent().getExtras();
    String uuid = extras.getString("key_uuid");
    String uid = extras.getString("key_uid");
    // Takes the first device whose uuid and uid both match, ignoring case; if none matches, camera
    // stays null and every send below is skipped.
    Iterator<CameraDevice> iterator = MainActivity.cameraList.iterator();
    while (iterator.hasNext())
    {
      CameraDevice device = iterator.next();
      if ((uuid.equalsIgnoreCase(device.getUuid())) && (uid.equalsIgnoreCase(device.getUid())))
      {
        this.camera = device;
        // Registering only on the matched device keeps the listener count balanced with the
        // unregister in onDestroy.
        this.camera.registerIOTCListener(this);
        break;
      }
    }
    this.resolutionGroup = ((RadioGroup)findViewById(R.id.recording_resolution));
    this.resolutionGroup.setOnCheckedChangeListener(this);
    // Buttons are half the screen width and 170/640 of that in height; for example, a width of
    // 1080 gives 540 by 143.
    int buttonWidth = (int)(IOTCamViewer.screenWidth / 2.0F);
    int buttonHeight = (int)(buttonWidth * 170.0F / 640.0F);
    this.confirmButton = ((ImageButton)findViewById(R.id.recording_settings_confirm));
    this.confirmButton.getLayoutParams().width = buttonWidth;
    this.confirmButton.getLayoutParams().height = buttonHeight;
    this.confirmButton.setOnClickListener(this);
    this.cancelButton = ((ImageButton)findViewById(R.id.recording_settings_cancel));
    this.cancelButton.getLayoutParams().width = buttonWidth;
    this.cancelButton.getLayoutParams().height = buttonHeight;
    this.cancelButton.setOnClickListener(this);
    this.progressContainer = ((ViewGroup)findViewById(R.id.recording_settings_progressbar_container));
    // The overlay consumes touches through onTouch, so controls beneath it cannot be pressed while
    // a request is pending.
    this.progressContainer.setOnTouchListener(this);
  }

  protected void onDestroy()
  {
    super.onDestroy();
    if (this.camera != null) {
      this.camera.unregisterIOTCListener(this);
    }
    // Removes the pending hide task so it does not run after the activity is gone.
    setProgressVisible(false);
  }

  protected void onResume()
  {
    super.onResume();
    // Queries the camera's current setting every time the screen returns to the front, not only on
    // first creation.
    setProgressVisible(true);
    if (this.camera != null)
      this.camera.sendIOCtrl(0, -16777197, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    // Returning true marks every touch on the progress overlay as handled.
    return true;
  }

  public void receiveChannelInfo(Camera sourceCamera, int avChannel, int resultCode) {}

  public void receiveFrameData(Camera sourceCamera, int avChannel, Bitmap bitmap) {}

  public void receiveFrameInfo(Camera sourceCamera, int avChannel, long bitRate, int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount) {}

  public void receiveIOCtrlData(Camera sourceCamera, int avChannel, int ioType, byte[] data)
  {
    // Identity comparison drops callbacks from any other camera object.
    if (sourceCamera == this.camera)
    {
      Bundle bundle = new Bundle();
      // The handler reads the channel and payload back from these two bundle keys.
      bundle.putInt("avChannel", avChannel);
      bundle.putByteArray("data", data);
      Message message = this.handler.obtainMessage();
      message.what = ioType;
      message.setData(bundle);
      this.handler.sendMessage(message);
    }
  }

  public void receiveSessionInfo(Camera sourceCamera, int resultCode) {}
}
