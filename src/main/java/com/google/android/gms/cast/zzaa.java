/*
 * Handles completion of a Void task for a CastRemoteDisplayLocalService. On failure it passes an
 * error message to the service's zzdv and, when the service's zzepa holds Callbacks, reports
 * onRemoteDisplaySessionError with Status 2202; on success it passes a stopped message instead.
 * Both outcomes then call access$8100 with the service and null.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService zzepo;

    zzaa(CastRemoteDisplayLocalService castService) {
        this.zzepo = castService;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            this.zzepo.zzdv("Unable to stop the remote display, result unsuccessful");
            if (this.zzepo.zzepa.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) this.zzepo.zzepa.get())
                        .onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            this.zzepo.zzdv("remote display stopped");
        }
        CastRemoteDisplayLocalService.access$8100(this.zzepo, null);
    }
}
