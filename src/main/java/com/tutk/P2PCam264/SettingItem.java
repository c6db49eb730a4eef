/*
 * Defines the settings rows in display order, each with an icon drawable, a title string and an
 * enabled flag that starts true for every constant. SettingAdapter maps list positions to ordinals
 * and leaves the last two constants out of its count. Adding or reordering constants therefore
 * changes which row a position shows, which click case it runs and which items are hidden.
 */
package com.tutk.P2PCam264;

import com.yarborough.sbt0004.R;

enum SettingItem {
    CHANGE_NAME(R.drawable.btn_setting_change_name,
            R.string.camera_settings_item_camera_name),
    DELETE(R.drawable.btn_setting_delete_camera,
            R.string.camera_settings_item_delete_camera),
    VIEW_EVENT(R.drawable.btn_setting_event_viewer,
            R.string.camera_settings_item_event_viewer),
    SETUP_WIRELESS(R.drawable.btn_setting_wireless_setup,
            R.string.camera_settings_item_wireless_setup),
    MOTION_DETECT(R.drawable.btn_setting_motion_detection,
            R.string.camera_settings_item_motion_detection),
    VOX_DETECT(R.drawable.btn_setting_vox_detection,
            R.string.camera_settings_item_vox_detection),
    VIDEO_SETTING(R.drawable.btn_setting_video,
            R.string.camera_settings_item_video_setting),
    PASSWORD(R.drawable.btn_setting_camera_password,
            R.string.camera_settings_item_camera_password),
    REMOVE_SD(R.drawable.btn_setting_sd_remove,
            R.string.camera_settings_item_sd_safety_remove),
    RECORDING_SETTING(R.drawable.btn_setting_recording,
            R.string.camera_settings_item_recording_setting),
    VIDEO_PLAYBACK(R.drawable.btn_setting_video_playback,
            R.string.camera_settings_item_video_playback),
    /**
     * Only the last two constants are hidden, so a constant added after FIRMWARE_UPDATE would
     * bring THERMAL_DETECT into view and hide the new one instead.
     */
    THERMAL_DETECT(R.drawable.btn_setting_thermal_detect,
            R.string.camera_settings_item_thermal_detect),
    FIRMWARE_UPDATE(R.drawable.btn_setting_firmware_update,
            R.string.camera_settings_item_firmware_update);

    int iconRes, titleRes;
    /**
     * Each enum constant has a single instance, so this flag is shared by every adapter in the
     * process. It drives both isEnabled and the row mask.
     */
    boolean enabled;

    private SettingItem(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.enabled = true;
    }
}
