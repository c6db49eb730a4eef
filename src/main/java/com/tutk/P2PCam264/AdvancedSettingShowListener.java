/*
 * Shows the advanced settings on the given activity when clicked, by calling
 * showAdvancedSettings(true) on it.
 */
package com.tutk.P2PCam264;

import android.view.View;

final class AdvancedSettingShowListener
  implements View.OnClickListener
{
  final AdvancedSettingActivity activity;

  AdvancedSettingShowListener(AdvancedSettingActivity advancedSettingActivity)
  {
    this.activity = advancedSettingActivity;
  }

  public final void onClick(View view)
  {
    this.activity.showAdvancedSettings(true);
  }
}
