/*
 * Hides the advanced settings on the given activity when clicked, by calling
 * showAdvancedSettings(false) on it.
 */
package com.tutk.P2PCam264;

import android.view.View;

final class AdvancedSettingHideListener
  implements View.OnClickListener
{
  final AdvancedSettingActivity activity;

  AdvancedSettingHideListener(AdvancedSettingActivity advancedSettingActivity)
  {
    this.activity = advancedSettingActivity;
  }

  public final void onClick(View view)
  {
    this.activity.showAdvancedSettings(false);
  }
}
