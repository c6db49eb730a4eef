/*
 * Runs the sensitivity and sound-clip screen for one camera. onCreate finds the camera from the
 * intent, registers for its replies and prepares the recorder; every onResume sends two queries
 * and raises the progress overlay. Confirm sends the seek bar value, and the record button steps
 * the recorder through start, stop and upload, with recordHandler also running the 10-second
 * auto-stop task. Replies pass through receiveIOCtrlData to ioctrlHandler, and showProgress uses
 * the same 25-second hide logic as the video screen.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.audio.RecState;
import com.tutk.P2PCam264.audio.RecorderFactory;
import com.tutk.P2PCam264.cgi.CgiController;
import com.tutk.P2PCam264.cgi.DataPaths;
import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

import java.io.File;

/**
 * Screen for a sensitivity value sent to the camera, and for a recorded sound clip uploaded to
 * the camera's host with its password.
 */
public class VoxDetection extends Activity
  implements View.OnClickListener, View.OnTouchListener, IRegisterIOTCListener
{
  SeekBar sensitivitySeekBar;
  Button recordButton;
  private ImageButton confirmButton;
  private ImageButton cancelButton;
  private ViewGroup progressContainer;
  CameraDevice camera = null;
  /**
   * Created in onCreate; it runs stopRecordingTask and is the target of message 10003, which is
   * handed to the upload.
   */
  Handler recordHandler;
  private Handler ioctrlHandler = new VoxDetectionHandler(this);
  private Runnable hideProgressTask = new VoxDetectionTimeoutTask(this);
  private Runnable stopRecordingTask;
  /**
   * Null when RecorderFactory.getInstance returns none, in which case the record button is made
   * unclickable.
   */
  RecorderFactory recorder;

  /**
   * Reads the bytes up to the first zero byte as characters.
   */
  static String bytesToString(byte[] bytes)
  {
    // Each byte is cast straight to char, so a byte from 0x80 up becomes U+FF80 to U+FFFF by sign
    // extension. For example, {'o','k',0,'x'} gives "ok"; with no zero byte, the whole array is
    // used.
    StringBuilder builder = new StringBuilder();
    for (int index = 0; index < bytes.length && bytes[index] != 0; index++) {
      builder.append((char) bytes[index]);
    }
    return builder.toString();
  }

  final void showProgress(boolean show)
  {
    // Each call removes the pending hide task first, so a second show restarts the 25 s wait.
    if (this.hideProgressTask != null) this.ioctrlHandler.removeCallbacks(this.hideProgressTask);
    this.progressContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    if (show) this.ioctrlHandler.postDelayed(this.hideProgressTask, 25000L);
  }

  public void onClick(View view)
  {
    if (view.equals(this.recordButton))
      if (RecState.INITIALIZING == this.recorder.getState()) {
        recorder.setOutputFile(DataPaths.dataPath + "recSound_app.wav");
        this.recorder.prepare();
        this.recorder.start();
        this.recordButton.setText(R.string.vox_detection_stop_recording_btn_txt);
        // stopRecordingTask runs after 10000 ms unless a later click removes it first.
        this.recordHandler.postDelayed(this.stopRecordingTask, 10000L);
      }
      else if (RecState.ERROR == this.recorder.getState()) {
        this.recordHandler.removeCallbacks(this.stopRecordingTask);
        this.recorder.release();
        // A fresh instance replaces the failed one; if none is available, the button is disabled.
        this.recorder = RecorderFactory.getInstance();
        if (this.recorder == null) {
          this.recordButton.setClickable(false);
        }
        this.recordButton.setText(R.string.vox_detection_start_recording_btn_txt);
        ToastUtil.makeToast(this, R.string.vox_detection_recording_fail_msg, Toast.LENGTH_LONG).show();
      }
      else {
        this.recordHandler.removeCallbacks(this.stopRecordingTask);
        this.recorder.stop();
        this.recorder.reset();
        this.recordButton.setText(R.string.vox_detection_start_recording_btn_txt);

        // The saved file is uploaded to the camera's host with its password, and message 10003 on
        // recordHandler is passed along with it.
        CgiController.getInstance().uploadFile(this.recordHandler.obtainMessage(10003), camera.getHost(), camera.getPassword());
        showProgress(true);
      }
    else if (view.equals(this.confirmButton) && this.camera != null) {
      int sensitivity = this.sensitivitySeekBar.getProgress();

      // The seek bar progress is sent unchanged as the parameter of request -16777202.
      this.camera.sendIOCtrl(0, -16777202, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(sensitivity));
      showProgress(true);
    }
    else if (view.equals(this.cancelButton)) {
      finish();
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.vox_detection);
    
    Bundle extras = getIntent().getExtras();
    String uuid = extras.getString("key_uuid");
    String uid = extras.getString("key_uid");
    for (CameraDevice device : MainActivity.cameraList)
    {
      // Both keys are matched ignoring case, and the first device matching both is used and
      // registered for replies.
      if ((uuid.equalsIgnoreCase(device.getUuid())) && (uid.equalsIgnoreCase(device.getUid()))) {
        this.camera = device;        
        this.camera.registerIOTCListener(this);
        
        break;
      }
    }

    this.sensitivitySeekBar = ((SeekBar)findViewById(R.id.vox_detection_email_settings_seekbar));

    // Record, confirm and cancel share one size: half the screen width and a 640:170 shape.
    int buttonWidth = (int)(IOTCamViewer.screenWidth / 2.0F);
    int buttonHeight = (int)(buttonWidth * 170.0F / 640.0F);

    this.recordButton = ((Button)findViewById(R.id.vox_detection_record));
    this.recordButton.getLayoutParams().width = buttonWidth;
    this.recordButton.getLayoutParams().height = buttonHeight;
    this.recordButton.setOnClickListener(this);

    this.confirmButton = ((ImageButton)findViewById(R.id.vox_detection_confirm));
    this.confirmButton.getLayoutParams().width = buttonWidth;
    this.confirmButton.getLayoutParams().height = buttonHeight;
    this.confirmButton.setOnClickListener(this);
    
    this.cancelButton = ((ImageButton)findViewById(R.id.vox_detection_cancel));
    this.cancelButton.getLayoutParams().width = buttonWidth;
    this.cancelButton.getLayoutParams().height = buttonHeight;
    this.cancelButton.setOnClickListener(this);

    this.progressContainer = ((ViewGroup)findViewById(R.id.vox_detection_progressbar_container));
    this.progressContainer.setOnTouchListener(this);
    this.recorder = RecorderFactory.getInstance();
    if (this.recorder == null) {
      // This runs after setOnClickListener because that call makes the button clickable again.
      this.recordButton.setClickable(false);
    } else {
      File dataDir = new File(DataPaths.dataPath);
      if (!dataDir.exists()) {
        // mkdir creates only the last directory of the path, and only when a recorder exists.
        dataDir.mkdir();
      }
    }
    if (this.recordHandler == null) {
      this.recordHandler = new VoxDetectionUiHandler(this);
    }
    // Built after recordHandler, so the first record click has both ready.
    this.stopRecordingTask = new VoxDetectionRecordTask(this);
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // The recorder is released, the listener removed and the pending hide task cancelled, so
    // nothing runs after destroy.
    if (this.recorder != null) {
      this.recorder.release();
    }
      
    if (camera != null) {
      this.camera.unregisterIOTCListener(this);
    }      
    showProgress(false);
  }

  protected void onResume() {
    super.onResume();
    // Both queries are resent, and progress shown, on every resume, not only on first start.
    // Without its camera nothing is asked, and the progress ends at its timeout.
    if (this.camera != null) {
      this.camera.sendIOCtrl(0, -16777198, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
      this.camera.sendIOCtrl(0, -16777194, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
    }
    showProgress(true);
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    // Consumes every touch on the progress overlay.
    return true;
  }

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
    // Only this camera's replies are forwarded, as messages with ioType as what, for ioctrlHandler
    // to handle.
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
