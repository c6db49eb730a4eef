/*
 * Sends HTTP requests to a device and parses what it returns, running on the thread of the Looper
 * the handler is built with. Each incoming Message picks a request by its what code and names its
 * target URIs in its Bundle under uri1 to uri4. The Message also carries, in obj, a second Message
 * that receives the outcome. Each case calls CgiController to send GET or POST requests or fetch a
 * Bitmap. It then reads the body with a regex, the controller's XmlPullParser, or the parse method
 * of EmailSettings, MotionRegion, RecordStatus or VideoSettings. The reply gets 0 or a failure
 * code in arg1 and any parsed data in obj, and is then sent with sendToTarget.
 */
package com.tutk.P2PCam264.cgi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.yarborough.sbt0004.ModelList;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles one message at a time on the given Looper, so a case that blocks, such as the 20-second
 * wait, holds up every message queued behind it.
 */
final class CgiHandler extends Handler
{
	/**
	 * Supplies executeGet, executePost, fetchBitmap and the xmlParser that the list case reuses.
	 */
	final CgiController controller;
	
	CgiHandler(CgiController controller, Looper looper) { super(looper); this.controller = controller; }
	

	// Runs the CGI request for msg.what and replies through the Message carried in msg.obj
	@Override
	public final void handleMessage(Message msg) {
		// The reply rides in obj: when it is null nothing runs and no reply is sent, and an obj of
		// any other type fails this cast.
		Message msgResult = (Message) msg.obj;
		
	    if (msgResult != null) {
	      switch (msg.what)
	      {
	
			case CgiController.HTTP_GET_DEVICE_INFO:
				Log.d("CGIController", "Get Manufacturer");
				// The request URI comes from the Bundle key uri1, with later steps under uri2 to
				// uri4; a response code of 0 counts as success in every case.
				CgiResponse res =controller.executeGet((URI)msg.getData().get("uri1"));
				// Starts at -1 so that a failed request, a missing line or an unknown name all
				// report failure.
				msgResult.arg1 = -1;
				if (res.getCode() == 0) {
					// The capture is non-greedy and stops at the first <br>, so
					// Manufacturer:ABC<br>Model:X<br> yields ABC. That name must equal an entry of
					// ModelList.manufacturers exactly, with no trimming or case folding.
					Pattern pattern = Pattern.compile("Manufacturer:(.*?)<br>");
					Matcher matcher = pattern.matcher(res.getBody());
					if (matcher.find()) {
						String manufacturer = matcher.group(1);
						String[] manufacturers = ModelList.manufacturers;
						for (String element : manufacturers) {
							if (element.equals(manufacturer)) {
								msgResult.arg1 = 0;
								break;
							}
						}
					}
				}
				break;
			case 3:
				Log.d("CGIController", "Get UPNP");
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				// Passes the code and raw body through unparsed, whatever the code is.
				msgResult.arg1 = res.getCode();
				msgResult.obj = res.getBody();
				break;	        
			case CgiController.HTTP_GET_UID:
				Log.d("CGIController", "Get UID");
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = res.getCode();
				msgResult.obj = res.getBody();	
				break;	
			case CgiController.HTTP_GET_STORAGE_INFO:
				Log.d("CGIController", "Get Storage");
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = -1;
				if (res.getCode() == 0) {
					// Only mount=yes gives 0; mount=no or a body with no mount line leaves -1.
					Pattern pattern = Pattern.compile("mount=(.*?)<br>");
					Matcher matcher = pattern.matcher(res.getBody());
					if (matcher.find()) {
						String mount = matcher.group(1);
						if ("yes".equals(mount)) {
							msgResult.arg1 = 0;
						}
					}
				}
				break;
			case CgiController.HTTP_GET_WIFI_LIST:
				Log.d("CGIController", "Get Wifi list");
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = res.getCode();
			    if (msgResult.arg1 == 0) {
			    	try {
						// escape bare ampersands so the XML parser accepts the list
						controller.xmlParser.setInput(new StringReader(res.getBody().replaceAll("&", "&amp;")));
					
						List<ApEntry> apList = new ArrayList<ApEntry>();
						ApEntry ap = null;
						int eventType = controller.xmlParser.next();
						while (true) {
							if (eventType == XmlPullParser.END_DOCUMENT) {
								// obj receives the list, which is empty when the body held no
								// complete wifi_ap element.
								msgResult.obj = apList;
								break;
							}
							
							// A new entry is made only when none is open, so a nested wifi_ap
							// start tag keeps filling the current one.
							if (eventType == XmlPullParser.START_TAG && "wifi_ap".equals(controller.xmlParser.getName())) {
								if (ap == null) {
									ap = new ApEntry();
								}
							}
							else if (eventType == XmlPullParser.START_TAG && "ESSID".equals(controller.xmlParser.getName())) {
								if (ap != null) {
									// Steps onto the element's content. An empty ESSID yields
									// END_TAG rather than TEXT, so the field stays unset, and the
									// next() at the loop's end then moves past that tag.
									eventType = controller.xmlParser.next();
									if (eventType == XmlPullParser.TEXT) {
										ap.setEssid(controller.xmlParser.getText());
									}
								}
							}
							else if (eventType == XmlPullParser.START_TAG && "CONNECTION_STRING".equals(controller.xmlParser.getName())) {
								if (ap != null) {
									eventType = controller.xmlParser.next();
									if (eventType == XmlPullParser.TEXT) {
										ap.setConnectionString(controller.xmlParser.getText());
									}
								}
							}
							else if (eventType == XmlPullParser.END_TAG && "wifi_ap".equals(controller.xmlParser.getName())) {
								if (ap != null) {
									apList.add(ap);
									ap = null;
								}
							}
							eventType = controller.xmlParser.next();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						// Any parser or I/O error turns the whole result into -1, and the entries
						// collected so far are not returned.
						msgResult.arg1 = -1;
					}
				}
				break;
			case 8:
				Log.d("CGIController", "Get Email");
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = -1;
				if (res.getCode() == 0) {
					EmailSettings emailSettings = new EmailSettings();
					if (emailSettings.parse(res.getBody())) {
						msgResult.arg1 = 0;
						msgResult.obj = emailSettings;
					}
				}
				break;
			case 5:
				Log.d("CGIController", "Get Motion");
				// Four steps run in order: the region from uri1, the enabled flag from uri2, a
				// request to uri3 whose body is ignored, and a Bitmap from uri4. A failure at any
				// step leaves -1.
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = -1;
				if (res.getCode() == 0) {
					MotionRegion motion = new MotionRegion();
					if (motion.parse(res.getBody())) {
						res =controller.executeGet((URI)msg.getData().get("uri2"));
						if (res.getCode() == 0) {
							// Any occurrence of motion=enable in the body means enabled; every
							// other body means disabled.
							Pattern pattern = Pattern.compile("motion=enable");
							Matcher matcher = pattern.matcher(res.getBody());
							if (matcher.find()) {
								motion.setEnabled(true);
							}
							else {
								motion.setEnabled(false);
							}
							res =controller.executeGet((URI)msg.getData().get("uri3"));
							if (res.getCode() == 0) {
								try {
									// Waits 100 ms before the bitmap fetch; an interrupt is only
									// logged, and the fetch still runs.
									Thread.sleep(100);
								}
								catch (InterruptedException e) {
									e.printStackTrace();
								}
								Bitmap picture = controller.fetchBitmap((URI)msg.getData().get("uri4"));
								// A null Bitmap fails the case even though the region and the flag
								// were already read.
								if (picture != null) {
									motion.setSnapshot(picture);
									msgResult.arg1 = 0;
									msgResult.obj = motion;
								}
							}
						}
					}
				}
				break;
			case 6:
				Log.d("CGIController", "Get Voice");
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = res.getCode();
				if (msgResult.arg1 == 0) {
					try {
						// Strips every level= and parses the rest, so level=5 gives 5. Any
						// leftover text, such as <br> or whitespace, makes parseInt throw, and the
						// result becomes -1.
						int inVolume = Integer.parseInt(res.getBody().replace("level=", ""));
						msgResult.obj = inVolume;
					}
					catch (RuntimeException e) {
						e.printStackTrace();
						msgResult.arg1 = -1;
					}
				}
				break;
			case 12:
				Log.d("CGIController", "Get Firmware version");
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = -1;
				if (res.getCode() == 0) {
					// (?s) turns on DOTALL from that point, and the dot consumes exactly one
					// character just before <br>, which stays out of the group. For
					// SoftwareVersion:V1.0, a newline, then <br>, the result is V1.0.
					Pattern pattern = Pattern.compile("SoftwareVersion:(.*?)(?s).<br>");
					Matcher matcher = pattern.matcher(res.getBody());
					if (matcher.find()) {
						msgResult.arg1 = 0;
						msgResult.obj = matcher.group(1);
					}
				}
				break;
			case 9:
				Log.d("CGIController", "Get Video recording");
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = -1;
				if (res.getCode() == 0) {
					// RecordStatus.parse returns true even when the body has no RecordStatus line,
					// so any non-null body succeeds here.
					RecordStatus recordStatus = new RecordStatus();
					if (recordStatus.parse(res.getBody())) {
						msgResult.arg1 = 0;
						msgResult.obj = recordStatus;
					}
				}
				break;
			case 7:
				Log.d("CGIController", "Get Video");
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = -1;
				if (res.getCode() == 0) {
					VideoSettings videoSettings = new VideoSettings();
					if (videoSettings.parse(res.getBody())) {
						msgResult.arg1 = 0;
						msgResult.obj = videoSettings;
					}
				}
				break;
			case CgiController.HTTP_SET_WIFI_REQ:
				Log.d("CGIController", "Set Wifi");
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				// arg1 is set before the wait, so the reply carries the request's own code however
				// the pause ends.
				msgResult.arg1 = res.getCode();
				// give the camera time to switch networks
				try {
					Thread.sleep(20000);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case 1002:
				Log.d("CGIController", "Set UPNP");
				// This and the following set cases send one request and return only its code,
				// leaving obj as the caller set it.
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = res.getCode();
				break;
			case 1004:
				Log.d("CGIController", "Set Motion status");
				
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = res.getCode();
				break;
				
			case 1003:
				Log.d("CGIController", "Set Motion range");
				
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = res.getCode();
				break;
			case 1005:
				Log.d("CGIController", "Set Voice");
				
				 res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = res.getCode();
				break;
	        case 1006:
				Log.d("CGIController", "Set Video");
				
				 res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = res.getCode();
				break;
	        case 1007:
				Log.d("CGIController", "Set Email");
				
				 res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = res.getCode();
				break;
	        case 1008:
	        	Log.d("CGIController", "Set Video recording");
				
	        	res =controller.executeGet((URI)msg.getData().get("uri1"));
	        	// A second request is chosen only after the first succeeds: uri2 if that body
	        	// contains motion=enable, otherwise uri3. arg1 then carries the second request's
	        	// code.
	        	if (res.getCode() == 0) {
		    		Pattern pattern = Pattern.compile("motion=enable");
	    			Matcher matcher = pattern.matcher(res.getBody());
	    			if (matcher.find()) {
	    				res = controller.executeGet((URI)msg.getData().get("uri2"));
	    			}
	    			else {
	    				res = controller.executeGet((URI)msg.getData().get("uri3"));
	    			}
	    			
	    			msgResult.arg1 = res.getCode();
	    		}
	    		break;  	
	        case 1009:
	        	Log.d("CGIController", "Set Camera");
	        	// Bundle size counts every key, so three entries mean two chained requests, with
	        	// the third value echoed back in obj. The uri2 request runs only after uri1
	        	// returns 0.
	        	if (msg.getData().size() == 3) {
	        		res = controller.executeGet((URI)msg.getData().get("uri1"));
	        		if (res.getCode() == 0) {
	        			res = controller.executeGet((URI)msg.getData().get("uri2"));
	        		}
	        		msgResult.arg1 = res.getCode();
	        		msgResult.obj = msg.getData().get("uri3");
	        		break;
	        	}
	        	// With any other entry count, one request is sent, and the uri2 value is echoed
	        	// back in obj unchanged.
	        	res = controller.executeGet((URI)msg.getData().get("uri1"));
	        	msgResult.arg1 = res.getCode();
	        	msgResult.obj = msg.getData().get("uri2");
	        	break;
	        case CgiController.HTTP_UPLOAD_SOUND:
	        	Log.d("CGIController", "Post Voice file");
	        	res = controller.executePost((URI)msg.getData().get("uri1"));
	        	msgResult.arg1 = res.getCode();
	        	break;
	        case CgiController.HTTP_UNMOUNT_SDCARD:
	        	Log.d("CGIController", "Unmount SD");
	        	res = controller.executeGet((URI)msg.getData().get("uri1"));
	        	msgResult.arg1 = res.getCode();
	        	break;
	        case 1:
				Log.d("CGIController", "Get Model");
				res =controller.executeGet((URI)msg.getData().get("uri1"));
				msgResult.arg1 = -1;
				if (res.getCode() == 0) {
					Pattern pattern = Pattern.compile("Model:(.*?)<br>");
					Matcher matcher = pattern.matcher(res.getBody());
					// Model:<br> with an empty name counts as failure; any non-empty model text
					// gives 0.
					if (matcher.find() && !"".equals(matcher.group(1))) {
						msgResult.arg1 = 0;
					}
				}
			}
	      // Sent for every what value, including values no case matches; those replies keep the
	      // arg1 and obj the caller gave them.
	      msgResult.sendToTarget();
	      }
	    }
}
