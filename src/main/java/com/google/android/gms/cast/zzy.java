/*
 * Runnable that captures a CastRemoteDisplayLocalService and its NotificationSettings when
 * constructed and, when run, hands both to the service's access$7200, so that call runs wherever
 * and whenever the Runnable is executed.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService zzepo;
    private CastRemoteDisplayLocalService.NotificationSettings zzepr;

    zzy(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.zzepo = castRemoteDisplayLocalService;
        this.zzepr = notificationSettings;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CastRemoteDisplayLocalService.access$7200(this.zzepo, this.zzepr);
    }
}
