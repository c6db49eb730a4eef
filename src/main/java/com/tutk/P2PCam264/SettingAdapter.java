/*
 * Backs the camera settings list with one row per SettingItem, showing its icon and title under a
 * mask that dims disabled rows. Clicks open the matching screen or action on the CameraSettings
 * activity. Every method indexes SettingItem.values() by position, so the enum's declaration order
 * is the row order, and getCount hides the last two constants. Each row's views are cached in a
 * ViewHolder stored as the view's tag.
 */
package com.tutk.P2PCam264;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.P2PCam264.cgi.CgiController;
import com.yarborough.sbt0004.IOTCamViewer;
import com.yarborough.sbt0004.R;

final class SettingAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener {
    /**
     * The owning settings activity serves as the Context for every intent and supplies cameraInfo,
     * device and handler to the click cases.
     */
    final CameraSettings settings;
    private LayoutInflater inflater;
    /**
     * These are computed once in the constructor and applied to every newly inflated row's
     * thumbnail.
     */
    private int thumbWidth, thumbHeight;

    public SettingAdapter(CameraSettings settings, Context context) {
        this.settings = settings;
        this.inflater = LayoutInflater.from(context);
        // Width scales 146 px of a 1280-wide reference to the real screen width, and height keeps
        // the 146:120 ratio. For a 720-wide screen, 720*146/1280 = 82.125 truncates to 82, and
        // 82*120/146 = 67.39 truncates to 67.
        this.thumbWidth = (int) (IOTCamViewer.screenWidth * 146f / 1280f);
        this.thumbHeight = (int) (thumbWidth * 120f / 146f);
    }

    /**
     * With 13 constants and 2 dropped, 11 rows appear, which leaves out THERMAL_DETECT and
     * FIRMWARE_UPDATE.
     */
    @Override
    public final int getCount() {
        // the last two items are not listed
        return SettingItem.values().length - 2;
    }

    @Override
    public final Object getItem(int position) {
        // A position maps straight to an ordinal, for example position 0 to CHANGE_NAME and
        // position 1 to DELETE.
        return SettingItem.values()[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view reuses its cached holder; a new row is inflated and its thumbnail sized
     * once. Icon, title and mask are then rebound on every call, since a recycled view may have
     * shown another item.
     */
    @Override
    public final View getView(int position, View convertView,
            ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder(this);
            convertView = inflater.inflate(R.layout.view_setting_item, null);
            holder.thumb = (ImageView) convertView
                    .findViewById(R.id.view_setting_item_thumb);
            // These values replace the sizes from the layout file, so every thumbnail gets the
            // size computed from the screen width.
            holder.thumb.getLayoutParams().width = thumbWidth;
            holder.thumb.getLayoutParams().height = thumbHeight;
            holder.text = (TextView) convertView
                    .findViewById(R.id.view_setting_item_text);
            holder.disableMask = convertView
                    .findViewById(R.id.view_setting_item_disable_mask);
            convertView.setTag(holder);
        }
        // Binding is skipped when a reused view carries no holder tag.
        if (holder != null) {
            SettingItem item = SettingItem.values()[position];
            holder.thumb.setImageResource(item.iconRes);
            holder.text.setText(item.titleRes);
            // A disabled item gets a half-transparent mask over its row, and an enabled item gets
            // a transparent one.
            holder.disableMask
                    .setBackgroundResource(isEnabled(position)
                            ? R.color.transparent
                            : R.color.half_transparent);
        }
        return convertView;
    }

    @Override
    public final boolean isEnabled(int position) {
        return SettingItem.values()[position].enabled;
    }

    /**
     * Each case is chosen by the clicked row's enum constant. Screens started with
     * startActivityForResult use request codes 1 (password), 3 (recording), 0 (wireless) and 2
     * (video), which come back to CameraSettings' onActivityResult.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position,
            long id) {
        switch (SettingItem.values()[position]) {
            case CHANGE_NAME: {
                Intent intent = new Intent(settings, ChangeNameActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dev_uuid", settings.cameraInfo.uuid);
                bundle.putString("dev_uid", settings.cameraInfo.uid);
                intent.putExtras(bundle);
                settings.startActivity(intent);
                break;
            }
            // On success the password screen's handler returns RESULT_OK with key_need_reconnect
            // set to true.
            case PASSWORD: {
                Intent intent = new Intent(settings,
                        ChangeNamePasswordActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("dev_uuid", settings.cameraInfo.uuid);
                bundle.putString("dev_uid", settings.cameraInfo.uid);
                intent.putExtras(bundle);
                settings.startActivityForResult(intent, 1);
                break;
            }
            // The event and playback screens also receive the nickname, view account, view
            // password and channel, alongside the dev_uuid and dev_uid bundle keys.
            case VIEW_EVENT: {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("dev_uuid", settings.cameraInfo.uuid);
                bundle.putString("dev_uid", settings.cameraInfo.uid);
                bundle.putString("dev_nickname", settings.cameraInfo.nickname);
                bundle.putString("view_acc", settings.cameraInfo.viewAccount);
                bundle.putString("view_pwd", settings.cameraInfo.viewPassword);
                bundle.putInt("camera_channel", settings.cameraInfo.channel);
                intent.putExtras(bundle);
                intent.setClass(settings, EventListActivity.class);
                settings.startActivity(intent);
                break;
            }
            case VIDEO_PLAYBACK: {
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                bundle.putString("dev_uuid", settings.cameraInfo.uuid);
                bundle.putString("dev_uid", settings.cameraInfo.uid);
                bundle.putString("dev_nickname", settings.cameraInfo.nickname);
                bundle.putString("view_acc", settings.cameraInfo.viewAccount);
                bundle.putString("view_pwd", settings.cameraInfo.viewPassword);
                bundle.putInt("camera_channel", settings.cameraInfo.channel);
                intent.putExtras(bundle);
                intent.setClass(settings, PlaybackListActivity.class);
                settings.startActivity(intent);
                break;
            }
            // The motion, recording, wireless, vox and video screens take key_uuid and key_uid
            // extras rather than the dev_* keys used by the name, password, event and playback
            // screens.
            case MOTION_DETECT: {
                Intent intent = new Intent(settings, MotionDetection.class);
                intent.putExtra("key_uuid", settings.cameraInfo.uuid);
                intent.putExtra("key_uid", settings.cameraInfo.uid);
                settings.startActivity(intent);
                break;
            }
            case RECORDING_SETTING: {
                Intent intent = new Intent(settings, RecordingSettings.class);
                intent.putExtra("key_uuid", settings.cameraInfo.uuid);
                intent.putExtra("key_uid", settings.cameraInfo.uid);
                settings.startActivityForResult(intent, 3);
                break;
            }
            case REMOVE_SD: {
                // No screen opens for this row. Progress is shown, then the CGI controller gets
                // the device host, the password and a message with what 10007 from
                // settings.handler to carry the reply.
                settings.setProgressVisible(true);
                CgiController.getInstance().unmountStorage(
                        settings.handler.obtainMessage(10007),
                        settings.device.getHost(), settings.device.getPassword());
                break;
            }
            case SETUP_WIRELESS: {
                Intent intent = new Intent(settings, NetworkSettings.class);
                intent.putExtra("key_uuid", settings.cameraInfo.uuid);
                intent.putExtra("key_uid", settings.cameraInfo.uid);
                settings.startActivityForResult(intent, 0);
                break;
            }
            // This case only logs, and getCount keeps its row off the list.
            case THERMAL_DETECT: {
                Log.i("SBT_NEW", "THERMAL_DETECT");
                break;
            }
            case VOX_DETECT: {
                Intent intent = new Intent(settings, VoxDetection.class);
                intent.putExtra("key_uuid", settings.cameraInfo.uuid);
                intent.putExtra("key_uid", settings.cameraInfo.uid);
                settings.startActivity(intent);
                break;
            }
            case VIDEO_SETTING: {
                Intent intent = new Intent(settings, VideoSettings.class);
                intent.putExtra("key_uuid", settings.cameraInfo.uuid);
                intent.putExtra("key_uid", settings.cameraInfo.uid);
                settings.startActivityForResult(intent, 2);
                break;
            }
            // This delegates to the settings activity's remove dialog.
            case DELETE: {
                settings.showRemoveDialog();
                break;
            }
            case FIRMWARE_UPDATE: {
                Log.i("SBT_NEW", "FIRMWARE_UPDATE");
                break;
            }
            default:
                break;
        }
    }
}
