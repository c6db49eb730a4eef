/*
 * Drives the video settings screen through camera IO-control replies that arrive as messages with
 * a little-endian "data" byte array. A reply to -16777193 starts a chain: each reply sends the
 * next request, -16777190, then -16777183, then -16777184, and the last reply hides the progress
 * view. Message -16777210 reads the checked radio buttons and sends them as request -16777213. The
 * reply to that request either warns or finishes the activity with a reconnect flag. The
 * oldFirmware flag decides whether the resolution is shifted by 3 in both directions.
 */
package com.tutk.P2PCam264;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.cgi.HdBitRate;
import com.tutk.P2PCam264.cgi.HdFrameRate;
import com.tutk.P2PCam264.cgi.QvgaBitRate;
import com.tutk.P2PCam264.cgi.QvgaFrameRate;
import com.tutk.P2PCam264.cgi.Resolution;
import com.tutk.P2PCam264.cgi.VgaBitRate;
import com.tutk.P2PCam264.cgi.VgaFrameRate;
import com.yarborough.sbt0004.R;

final class VideoSettingsHandler extends Handler {
	final VideoSettings videoSettings;
	
	VideoSettingsHandler(VideoSettings videoSettings) {
		this.videoSettings = videoSettings;
	}

    @Override
    public final void handleMessage(Message msg) {  
        // The bundle is read for every message, but the -16777210 case never uses data.
        Bundle bundle = msg.getData();
        byte[] data = bundle.getByteArray("data");
        
    	switch (msg.what){
    		case -16777213:
    			videoSettings.showProgress(false);
    			// A zero status means the camera accepted the settings; any other value keeps the
    			// screen open with a warning.
    			if(0 != Packet.byteArrayToInt_Little(data) ){
    				ToastUtil.makeToast(videoSettings, R.string.video_setting_set_warnning, Toast.LENGTH_LONG).show();
    			}else{
    				Intent intent = new Intent();
    				// The caller gets key_need_reconnect=true so it can reconnect with the new
    				// stream settings.
    				intent.putExtra("key_need_reconnect", true);
    				videoSettings.setResult(Activity.RESULT_OK, intent);
    				videoSettings.finish();
    			}
    			break;
    			
    		case -16777193: {
    			// The next request is sent before this reply is parsed, which keeps the chain
    			// moving even when the resolution matches no case.
    			videoSettings.camera.sendIOCtrl(0, -16777190, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
				// The reply holds three little-endian ints: resolution at byte 0, bit rate at byte
				// 4 and frame rate at byte 8.
				int resolution = Packet.byteArrayToInt_Little(data, 0);
				// newer firmware reports QVGA and VGA shifted by 3
				if (2 != resolution && ! videoSettings.oldFirmware) {
					// For example, a reported 3 becomes 0 (QVGA) and 4 becomes 1 (VGA), while 2
					// (HD) is never shifted.
					resolution = resolution - 3;
				}
				int bitRate = Packet.byteArrayToInt_Little(data, 4);
				int frameRate = Packet.byteArrayToInt_Little(data, 8);
				
				// A resolution other than 0, 1 or 2 after the shift updates no controls.
				switch (resolution) {
					case 0: { // QVGA
						videoSettings.showResolutionGroups(Resolution.QVGA);
						VideoSettings.showVideoSettings(videoSettings, Resolution.QVGA, bitRate, frameRate);
						break;
					}
					case 1: { // VGA
						videoSettings.showResolutionGroups(Resolution.VGA);
						VideoSettings.showVideoSettings(videoSettings, Resolution.VGA, bitRate, frameRate);
						break;
					}
					case 2: { // HD
						videoSettings.showResolutionGroups(Resolution.HD);
						VideoSettings.showVideoSettings(videoSettings, Resolution.HD, bitRate, frameRate);
						break;
					}
				}
				
				break;   
    		}
				
    		case -16777184: {
    			// This reply ends the chain, so the progress view is hidden here rather than after
    			// the earlier replies.
    			videoSettings.qvgaChanged = Packet.byteArrayToInt_Little(data) != 0;
    			videoSettings.showProgress(false);
    			break;
    		}
    		
    		case -16777183:
    			videoSettings.camera.sendIOCtrl(0, -16777184, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
    			videoSettings.vgaChanged = Packet.byteArrayToInt_Little(data) != 0;
    			break;
    			
			case -16777190: {
				videoSettings.camera.sendIOCtrl(0, -16777183, AVIOCTRLDEFs.SMsgAVIoctrlSBTReq.parseContent(0));
				int powerFreq = Packet.byteArrayToInt_Little(data);
				// Only 50 and 60 check a radio button; any other value leaves the group as it was.
				switch (powerFreq) {
					case 50: {
		    			videoSettings.powerFrequencyGroup.check(R.id.video_settings_power_frequency_50hz);
		    			break;
					}
					case 60 : {
		    			videoSettings.powerFrequencyGroup.check(R.id.video_settings_power_frequency_60hz);
						break;
					}
				}
				break;
			}
			
			case -16777210: {
				// -1 means no resolution radio button is checked, so nothing is sent.
				int id = videoSettings.resolutionGroup.getCheckedRadioButtonId();
    			if (id == -1) {
    				break;
    			}
    			
    			// All three values start at -1 and stay -1 unless a known radio id is checked in
    			// the group for the chosen resolution.
    			int resolution = -1;
    			int bitRate = -1;
    			int frameRate = -1;
    			
    			switch (id) {
    				case R.id.video_settings_resolution_qvga: {
    					if (videoSettings.oldFirmware) {
    						resolution = Resolution.QVGA.getValue();
    					} else {
        					// This adds the same offset of 3 that the reply path subtracts for
        					// newer firmware.
        					resolution = Resolution.QVGA.getValue() + 3;
    					}
    					
    					int bRate = videoSettings.qvgaBitRateGroup.getCheckedRadioButtonId();
    					if (bRate != -1) {
    						switch (bRate) {
    							case R.id.video_settings_bit_rate_qvga_512: {
    								bitRate = QvgaBitRate.BR_512.getBitRate();
    								break;
    							}
    							case R.id.video_settings_bit_rate_qvga_256: {
    								bitRate = QvgaBitRate.BR_256.getBitRate();
    								break;
    							}
    							case R.id.video_settings_bit_rate_qvga_192: {
    								bitRate = QvgaBitRate.BR_192.getBitRate();
    								break;
    							}
    						}
    					}
    					
    					int fRate = videoSettings.qvgaFrameRateGroup.getCheckedRadioButtonId();
    					if (fRate != -1) {
    						switch (fRate) {
    							case R.id.video_settings_frame_rate_qvga_30: {
    								frameRate = QvgaFrameRate.FPS_30.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_qvga_25: {
    								frameRate = QvgaFrameRate.FPS_25.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_qvga_20: {
    								frameRate = QvgaFrameRate.FPS_20.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_qvga_15: {
    								frameRate = QvgaFrameRate.FPS_15.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_qvga_10: {
    								frameRate = QvgaFrameRate.FPS_10.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_qvga_5: {
    								frameRate = QvgaFrameRate.FPS_5.getFrameRate();
    								break;
    							}
    						}
    					}
    					
    					break;
    				}
    				
    				case R.id.video_settings_resolution_vga: {
    					if (videoSettings.oldFirmware) {
    						resolution = Resolution.VGA.getValue();
    					} else {
        					resolution = Resolution.VGA.getValue() + 3;
    					}
    					
    					int bRate = videoSettings.vgaBitRateGroup.getCheckedRadioButtonId();
    					if (bRate != -1) {
    						// The VGA group is matched against one bit-rate id only, so any other
    						// checked id leaves bitRate at -1 and blocks the request.
    						switch (bRate) {
    							case R.id.video_settings_bit_rate_vga_1024: {
    								bitRate = VgaBitRate.BR_1M.getBitRate();
    								break;
    							}
    						}
    					}
    					
    					int fRate = videoSettings.vgaFrameRateGroup.getCheckedRadioButtonId();
    					if (fRate != -1) {
    						switch (fRate) {
    							case R.id.video_settings_frame_rate_vga_15: {
    								frameRate = VgaFrameRate.FPS_15.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_vga_12: {
    								frameRate = VgaFrameRate.FPS_12.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_vga_10: {
    								frameRate = VgaFrameRate.FPS_10.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_vga_8: {
    								frameRate = VgaFrameRate.FPS_8.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_vga_6: {
    								frameRate = VgaFrameRate.FPS_6.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_vga_5: {
    								frameRate = VgaFrameRate.FPS_5.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_vga_3: {
    								frameRate = VgaFrameRate.FPS_3.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_vga_1: {
    								frameRate = VgaFrameRate.FPS_1.getFrameRate();
    								break;
    							}
    						}
    					}
    					
    					break;
    				}
    				
    				case R.id.video_settings_resolution_hd: {
    					// HD gets no firmware offset, matching the reply path where value 2 is
    					// left unshifted.
    					resolution = Resolution.HD.getValue();
    					
    					int bRate = videoSettings.hdBitRateGroup.getCheckedRadioButtonId();
    					if (bRate != -1) {
    						switch (bRate) {
    							case R.id.video_settings_bit_rate_hd_2048: {
    								bitRate = HdBitRate.BR_2M.getBitRate();
    								break;
    							}
    							case R.id.video_settings_bit_rate_hd_1536: {
    								bitRate = HdBitRate.BR_1_5M.getBitRate();
    								break;
    							}
    							case R.id.video_settings_bit_rate_hd_1024: {
    								bitRate = HdBitRate.BR_1M.getBitRate();
    								break;
    							}
    						}
    					}
    					
    					int fRate = videoSettings.hdFrameRateGroup.getCheckedRadioButtonId();
    					if (fRate != -1) {
    						switch (fRate) {
    							case R.id.video_settings_frame_rate_hd_8: {
    								frameRate = HdFrameRate.FPS_8.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_hd_6: {
    								frameRate = HdFrameRate.FPS_6.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_hd_5: {
    								frameRate = HdFrameRate.FPS_5.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_hd_3: {
    								frameRate = HdFrameRate.FPS_3.getFrameRate();
    								break;
    							}
    							case R.id.video_settings_frame_rate_hd_1: {
    								frameRate = HdFrameRate.FPS_1.getFrameRate();
    								break;
    							}
    						}
    					}
    				}
    			}
    			
    			// If any of the three values is missing, the progress view is hidden and no
    			// request is sent.
    			if (resolution == -1 || bitRate == -1 || frameRate == -1) {
    				videoSettings.showProgress(false);
    				break;
    			}
    			
    			// The camera's answer comes back as message -16777213, handled at the top of this
    			// switch.
    			videoSettings.camera.sendIOCtrl(0, -16777213, AVIOCTRLDEFs.SMsgAVIoctrlSBT_video_Req.parseContent(resolution, bitRate, frameRate));
				break;
			}
    		
    	}
    	
        super.handleMessage(msg);  
    }  
}
