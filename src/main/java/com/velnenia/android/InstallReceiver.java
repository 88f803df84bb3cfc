/*
 * Passes PackageInstaller status broadcasts to Game with their session id. When the install needs
 * user confirmation, it launches the supplied confirmation activity instead. It reports failure if
 * that intent is missing or can't be started.
 */
package com.velnenia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

public final class InstallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
            PackageInstaller.STATUS_FAILURE);
        // -1 when the broadcast carries no session id.
        int id = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION)
        {
            // The user has to confirm the install in the given activity.
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm == null)
            {
                Game.installResult(id, PackageInstaller.STATUS_FAILURE);
                return;
            }
            try
            {
                // A receiver context has no activity task, so the confirmation activity must start
                // in a new one.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(confirm);
            }
            catch (RuntimeException e)
            {
                Game.installResult(id, PackageInstaller.STATUS_FAILURE);
            }
            return;
        }
        Game.installResult(id, status);
    }
}
