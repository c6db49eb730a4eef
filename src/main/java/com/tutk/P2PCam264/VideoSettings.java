/*
 * Lets the user view and change a camera's video settings through ioctrl requests. onCreate finds
 * the camera named by the intent, registers for its replies and asks for the current values;
 * buttons send SBT requests built by SMsgAVIoctrlSBTReq.parseContent. Replies come back through
 * receiveIOCtrlData and are passed to ioctrlHandler as messages keyed by ioType. While a request
 * is pending, showProgress covers the screen with a touch-absorbing overlay and schedules a
 * 25-second hide task, which onDestroy cancels.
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
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.cgi.HdBitRate;
import com.tutk.P2PCam264.cgi.HdFrameRate;
import com.tutk.P2PCam264.cgi.QvgaBitRate;
import com.tutk.P2PCam264.cgi.QvgaFrameRate;
import com.tutk.P2PCam264.cgi.Resolution;
import com.tutk.P2PCam264.cgi.VgaBitRate;
import com.tutk.P2PCam264.cgi.VgaFrameRate;
import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

public class VideoSettings
  extends Activity
  implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, IRegisterIOTCListener
{
  private byte resolutionCommand;

  RadioGroup resolutionGroup;
  /**
   * Set by each button before its requests go out: 1 for QVGA, 2 for VGA, 3 for HD, and 0 for Back
   * with changes.
   */
  private int pendingResolution;
  RadioGroup qvgaFrameRateGroup;
  RadioGroup qvgaBitRateGroup;
  RadioGroup vgaFrameRateGroup;
  RadioGroup vgaBitRateGroup;
  RadioGroup hdFrameRateGroup;
  RadioGroup hdBitRateGroup;
  RadioGroup powerFrequencyGroup;
  private ImageButton confirmButton;
  private ImageButton cancelButton;
  private ViewGroup progressContainer;
  /**
   * Stays null when no device in MainActivity.cameraList matches the intent.
   */
  CameraDevice camera = null;

  private ImageButton qvgaButton;
  private ImageButton vgaButton;
  private ImageButton hdButton;
  private ImageButton backButton;

  /**
   * When this or vgaChanged is set, Back sends requests instead of closing.
   */
  boolean qvgaChanged;

  boolean vgaChanged;
  private Handler timeoutHandler;
  
  private Handler ioctrlHandler = new VideoSettingsHandler(this);
  /**
   * Posted on ioctrlHandler 25000 ms after showProgress(true); every showProgress call removes it
   * first.
   */
  private Runnable hideProgressTask = new VideoSettingsTimeoutTask(this);

  boolean oldFirmware;

  /**
   * Checks the resolution and the matching bit rate and frame rate buttons.
   */
  static void showVideoSettings(VideoSettings settings, Resolution resolution, int bitRate, int frameRate) {
    // For each rate enum the values are scanned in order, and the first one with an equal rate is
    // checked; with no match, that group keeps its current choice. Checking resolutionGroup to a
    // new id fires onCheckedChanged, which shows that resolution's groups. Any other resolution
    // changes nothing.
    switch (resolution) {
    case QVGA:
      settings.resolutionGroup.check(Resolution.QVGA.getResId());
      for (QvgaBitRate qvgaBitRate : QvgaBitRate.values()) {
        if (qvgaBitRate.getBitRate() == bitRate) {
          settings.qvgaBitRateGroup.check(qvgaBitRate.getResId());
          break;
        }
      }
      for (QvgaFrameRate qvgaFrameRate : QvgaFrameRate.values()) {
        if (qvgaFrameRate.getFrameRate() == frameRate) {
          settings.qvgaFrameRateGroup.check(qvgaFrameRate.getResId());
          break;
        }
      }
      break;
    case VGA:
      settings.resolutionGroup.check(Resolution.VGA.getResId());
      for (VgaBitRate vgaBitRate : VgaBitRate.values()) {
        if (vgaBitRate.getBitRate() == bitRate) {
          settings.vgaBitRateGroup.check(vgaBitRate.getResId());
          break;
        }
      }
      for (VgaFrameRate vgaFrameRate : VgaFrameRate.values()) {
        if (vgaFrameRate.getFrameRate() == frameRate) {
          settings.vgaFrameRateGroup.check(vgaFrameRate.getResId());
          break;
        }
      }
      break;
    case HD:
      settings.resolutionGroup.check(Resolution.HD.getResId());
      for (HdBitRate hdBitRate : HdBitRate.values()) {
        if (hdBitRate.getBitRate() == bitRate) {
          settings.hdBitRateGroup.check(hdBitRate.getResId());
          break;
        }
      }
      for (HdFrameRate hdFrameRate : HdFrameRate.values()) {
        if (hdFrameRate.getFrameRate() == frameRate) {
          settings.hdFrameRateGroup.check(hdFrameRate.getResId());
          break;
        }
      }
      break;
    default:
      break;
    }
  }

  /**
   * Shows only the bit rate and frame rate groups for the given resolution. Hidden groups are
   * View.GONE, so they take no layout space.
   */
  void showResolutionGroups(Resolution resolution) {
    // A value matching none of the three cases leaves all six groups as they were.
    switch (resolution) {
    case QVGA:
      qvgaBitRateGroup.setVisibility(View.VISIBLE);
      vgaBitRateGroup.setVisibility(View.GONE);
      hdBitRateGroup.setVisibility(View.GONE);
      qvgaFrameRateGroup.setVisibility(View.VISIBLE);
      vgaFrameRateGroup.setVisibility(View.GONE);
      hdFrameRateGroup.setVisibility(View.GONE);
      break;
    case VGA:
      qvgaBitRateGroup.setVisibility(View.GONE);
      vgaBitRateGroup.setVisibility(View.VISIBLE);
      hdBitRateGroup.setVisibility(View.GONE);
      qvgaFrameRateGroup.setVisibility(View.GONE);
      vgaFrameRateGroup.setVisibility(View.VISIBLE);
      hdFrameRateGroup.setVisibility(View.GONE);
      break;
    case HD:
      qvgaBitRateGroup.setVisibility(View.GONE);
      vgaBitRateGroup.setVisibility(View.GONE);
      hdBitRateGroup.setVisibility(View.VISIBLE);
      qvgaFrameRateGroup.setVisibility(View.GONE);
      vgaFrameRateGroup.setVisibility(View.GONE);
      hdFrameRateGroup.setVisibility(View.VISIBLE);
      break;
    }
  }

  /**
   * Removing the task first means each show restarts the full wait and each hide cancels it:
   * showing at 0 s and again at 10 s runs the task at 35 s, not 25 s.
   */
  void showProgress(boolean show) {
    if (hideProgressTask != null) {
      this.ioctrlHandler.removeCallbacks(this.hideProgressTask);
    }
    this.progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    if (show)
      this.ioctrlHandler.postDelayed(this.hideProgressTask, 25000L);
  }

  public void onCheckedChanged(RadioGroup group, int checkedId)
  {
    // Only resolutionGroup has this listener set in this class, and each of the three ids makes
    // that resolution's rate groups visible.
    if (group.equals(this.resolutionGroup))
      switch (checkedId) {
      default:
        return;
      case R.id.video_settings_resolution_qvga:
      {
        showResolutionGroups(Resolution.QVGA);
        return;
      }
      case R.id.video_settings_resolution_vga:
      {
        showResolutionGroups(Resolution.VGA);
        return;
      }
      // HD also shows the set_hd_warnning toast every time it becomes checked.
      case R.id.video_settings_resolution_hd:
        showResolutionGroups(Resolution.HD);
        ToastUtil.makeToast(this, R.string.set_hd_warnning, Toast.LENGTH_LONG).show();
        break;
      }
  }

  public void onClick(View view)
  {
    if (view.equals(this.qvgaButton))
    {
      // Each branch raises the overlay before sending, so taps landing on it are swallowed while
      // the reply is awaited.
      this.showProgress(true);
      this.pendingResolution = 1;

      this.camera.sendIOCtrl(0, -16777211, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
    }
    else if (view.equals(this.vgaButton))
    {
      this.showProgress(true);
      this.pendingResolution = 2;

      this.camera.sendIOCtrl(0, -16777212, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
    }
    else if (view.equals(this.hdButton))
    {
      this.showProgress(true);

      // HD sends the same two requests that the QVGA and VGA buttons send, in that order.
      this.pendingResolution = 3;
      this.resolutionCommand = 2;
      this.camera.sendIOCtrl(0, -16777211, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));

      this.camera.sendIOCtrl(0, -16777212, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
    }
    else if (view.equals(this.backButton))
    {
      // Only the requests for the flags that are set go out, and the screen stays open; with
      // neither flag set, Back simply closes it.
      if ((this.qvgaChanged) || (this.vgaChanged))
      {
        this.showProgress(true);
        this.pendingResolution = 0;

        if (this.qvgaChanged)
        {
          this.camera.sendIOCtrl(0, -16777211, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
        }

        if (this.vgaChanged)
        {
          this.camera.sendIOCtrl(0, -16777212, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
        }

      }
      else
      {
        finish();
      }
    }
    else if (view.equals(this.confirmButton) && this.camera != null)
    {
      // Reached only with a camera. -1 means no frequency is checked, so nothing is sent and no
      // overlay is shown.
      int checkedId = this.powerFrequencyGroup.getCheckedRadioButtonId();

      if (checkedId == -1) {
        return;
      }

      this.showProgress(true);
      // The chosen frequency, 50 or 60, is the parameter of request -16777210.
      switch (checkedId)
      {
      default:
        return;
      case R.id.video_settings_power_frequency_50hz:
      {
        this.camera.sendIOCtrl(0, -16777210, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(50));
        return;
      }
      case R.id.video_settings_power_frequency_60hz:
        this.camera.sendIOCtrl(0, -16777210, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(60));
        break;
      }
    }
    else if (view.equals(this.cancelButton))
    {
      finish();
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.video_settings);
    
    // The extras name a device in MainActivity.cameraList. It is matched on both key_uuid and
    // key_uid, ignoring case, and the first match is used and registered for ioctrl replies.
    // Without it nothing is sent.
    Bundle extras = getIntent().getExtras();
    // Both strings are dereferenced in the loop, so the intent must carry key_uuid and key_uid
    // whenever cameraList has devices.
    String uuid = extras.getString("key_uuid");
    String uid = extras.getString("key_uid");
    for (CameraDevice device : MainActivity.cameraList)
    {
      if ((uuid.equalsIgnoreCase(device.getUuid())) && (uid.equalsIgnoreCase(device.getUid()))) {
        this.camera = device;
        this.camera.registerIOTCListener(this);
        
        break;
      }
    }

    // Compare the camera firmware version with 1.0.3.62
    String[] firmwareParts = this.camera == null ? new String[0]
        : this.camera.getFirmwareVersion().replace("\n", "").replace("\r", "").split("\\.");
    String[] referenceParts = "1.0.3.62".split("\\.");
    int commonLength;
    int lengthOrder;
    // lengthOrder is the answer when every common part is equal: the version with fewer parts
    // counts as lower.
    if (firmwareParts.length < referenceParts.length) {
      commonLength = firmwareParts.length;
      lengthOrder = -1;
    } else if (referenceParts.length < firmwareParts.length) {
      commonLength = referenceParts.length;
      lengthOrder = 1;
    } else {
      commonLength = firmwareParts.length;
      lengthOrder = 0;
    }
    int comparison = lengthOrder;
    for (int index = 0; index < commonLength; index++)
    {
      // CR and LF were stripped so that a trailing line break stays out of the last part; any
      // other non-digit text makes Integer.parseInt throw NumberFormatException.
      int current = Integer.parseInt(firmwareParts[index]);
      int reference = Integer.parseInt(referenceParts[index]);
      if (current < reference) {
        comparison = -1;
        break;
      }
      if (reference < current) {
        comparison = 1;
        break;
      }
    }
    // With no camera the part list is empty, the loop never runs, and -1 from the length step
    // marks it old.
    this.oldFirmware = (comparison < 0);
    this.resolutionGroup = (RadioGroup)findViewById(R.id.video_settings_resolution);
    this.resolutionGroup.setOnCheckedChangeListener(this);

    this.qvgaBitRateGroup = ((RadioGroup)findViewById(R.id.video_settings_bit_rate_qvga));
    this.vgaBitRateGroup = ((RadioGroup)findViewById(R.id.video_settings_bit_rate_vga));
    this.hdBitRateGroup = ((RadioGroup)findViewById(R.id.video_settings_bit_rate_hd));
    this.qvgaFrameRateGroup = ((RadioGroup)findViewById(R.id.video_settings_frame_rate_qvga));
    this.vgaFrameRateGroup = ((RadioGroup)findViewById(R.id.video_settings_frame_rate_vga));
    this.hdFrameRateGroup = ((RadioGroup)findViewById(R.id.video_settings_frame_rate_hd));

    this.powerFrequencyGroup = ((RadioGroup)findViewById(R.id.video_settings_power_frequency));
    // Confirm and cancel get half the screen width and a 640:170 shape: a 1080-pixel screen gives
    // 540 by 143, truncated from 143.4.
    int buttonWidth = (int)(IOTCamViewer.screenWidth / 2.0F);
    int buttonHeight = (int)(buttonWidth * 170.0F / 640.0F);

    this.confirmButton = ((ImageButton)findViewById(R.id.video_settings_confirm));
    this.confirmButton.getLayoutParams().width = buttonWidth;
    this.confirmButton.getLayoutParams().height = buttonHeight;
    this.confirmButton.setOnClickListener(this);

    this.cancelButton = ((ImageButton)findViewById(R.id.video_settings_cancel));
    this.cancelButton.getLayoutParams().width = buttonWidth;
    this.cancelButton.getLayoutParams().height = buttonHeight;
    this.cancelButton.setOnClickListener(this);

    this.progressContainer = ((ViewGroup)findViewById(R.id.video_settings_progressbar_container));
    this.progressContainer.setOnTouchListener(this);
    if (this.timeoutHandler == null) {
      this.timeoutHandler = new VideoSettingsRefreshHandler(this);
    }
    
    // The overlay goes up before the first request -16777193; without a camera nothing is sent,
    // and the overlay stays until hideProgressTask runs.
    this.showProgress(true);
    if (this.camera != null)
      this.camera.sendIOCtrl(0, -16777193, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // Unregistering stops further replies from reaching this activity, and showProgress(false)
    // removes the pending hideProgressTask so it does not run after destroy.
    if (this.camera != null) {
      this.camera.unregisterIOTCListener(this);
    }
    showProgress(false);
  }

  protected void onResume() {
    super.onResume();
  }

  /**
   * Returning true consumes every touch on the progress overlay, so it is not passed on while a
   * request is pending.
   */
  public boolean onTouch(View view, MotionEvent event)
  {
    return true;
  }

  /**
   * The channel, frame and session callbacks are empty; this screen uses only ioctrl replies.
   */
  public void receiveChannelInfo(Camera sourceCamera, int avChannel, int resultCode)
  {
  }

  public void receiveFrameData(Camera sourceCamera, int avChannel, Bitmap bitmap)
  {
  }

  public void receiveFrameInfo(Camera sourceCamera, int avChannel, long bitRate, int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount)
  {
  }

  public void receiveIOCtrlData(Camera sourceCamera, int avChannel, int ioType, byte[] data)
  {
    // Only replies from this activity's camera, compared by reference, are forwarded. Channel and
    // payload go into a Bundle with ioType as what, so ioctrlHandler does the work outside this
    // callback.
    if (sourceCamera == this.camera) {
      Bundle bundle = new Bundle();
      bundle.putInt("avChannel", avChannel);
      bundle.putByteArray("data", data);
      Message message = this.ioctrlHandler.obtainMessage();
      message.what = ioType;
      message.setData(bundle);
      this.ioctrlHandler.sendMessage(message);
    }
  }

  public void receiveSessionInfo(Camera sourceCamera, int resultCode)
  {
  }
}
