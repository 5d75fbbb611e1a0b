/*
 * Supplies instant-update or winner info keyed by string. get passes this provider and an
 * AtomicReference starting at null to an InstantUpdateInfoTask through TaskRunner.run. It returns
 * the reference's final content, or null if the task leaves it unset.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class InstantUpdateInfoProvider extends CachedSupplier<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> {
    final ApptimizeOptions options;

    InstantUpdateInfoProvider(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> get() {
        AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> instantUpdateOrWinnerInfo = new AtomicReference(null);
        TaskRunner.run(new InstantUpdateInfoTask(this, instantUpdateOrWinnerInfo));
        return instantUpdateOrWinnerInfo.get();
    }
}
