/*
 * Main-thread handler for camera replies on the network settings screen. Access-point list replies
 * are parsed into the shared settings.accessPoints list. While the reply's first int is nonzero it
 * asks for the next batch; when that int is zero it hides progress and shows the list. A reply to
 * the set-access-point request hides progress and, on a zero status, stores the chosen SSID and
 * closes the screen.
 */
package com.tutk.P2PCam264;

import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSBTReq;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.cgi.WifiNetwork;

final class NetworkSettingsHandler extends Handler
{
	final NetworkSettings settings;

	NetworkSettingsHandler(final NetworkSettings settings)
	{
		super();
		this.settings = settings;
	}

	public final void handleMessage(final Message msg)
	{
		final byte[] bData = msg.getData().getByteArray("data");
		switch(msg.what)
		{
			default:
				break;
			case -16777167:
			case -16777168:
				// The header is two little-endian ints: a more-data flag at offset 0 and the entry
				// count at offset 4.
				final boolean isContinuous = Packet.byteArrayToInt_Little(bData, 0) != 0;
				final int count = Packet.byteArrayToInt_Little(bData, 4);
				if(count == 0)
					settings.setProgressVisible(false);
				else
				{
					// Each AP entry is 133 bytes, following an 8-byte header
					final int available = (bData.length - 8) / 133;
					// The loop is capped by the whole entries the packet holds, so a short packet
					// cannot overrun; e.g. 274 bytes give (274-8)/133 = 2 entries.
					for(int i = 0; i < count && i < available; ++i)
					{
						final byte[] data = new byte[133];
						System.arraycopy(bData, 8 + i * 133, data, 0, 133);

						final String fields = NetworkSettings.bytesToString(data);
						final String[] token = fields.split(",");
						// Entries with fewer than three comma-separated fields are skipped. The
						// first field is the quoted SSID and the second is the security.
						if(token.length > 2)
						{
							final String ssid = token[0].replace("\"", "");
							final String security = token[1];
							settings.accessPoints.add(new WifiNetwork(ssid, security));
						}
					}

					if(isContinuous)
						settings.camera.sendIOCtrl(0, -16777167, SMsgAVIoctrlSBTReq.parseContent(0));	// Get AP
					else
					{
						settings.setProgressVisible(false);
						NetworkSettings.showAccessPoints(settings);
					}
				}
				break;
			case -16777166:
				settings.setProgressVisible(false);
				// A nonzero status leaves the screen open with progress hidden.
				if(Packet.byteArrayToInt_Little(bData, 0) == 0)
				{
					NetworkSettings.setSelectedSsidResult(settings);
					settings.finish();
				}
				break;
		}
		super.handleMessage(msg);
	}
}
