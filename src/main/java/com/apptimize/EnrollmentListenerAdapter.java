/*
 * Passes enrollment and unenrollment callbacks, with their report and reason, straight to the
 * wrapped DataStore.
 */
package com.apptimize;

class EnrollmentListenerAdapter implements EnrollmentListener {
    final DataStore dataStore;

    EnrollmentListenerAdapter(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public void onEnrolled(ReportRecord report) {
        this.dataStore.onEnrolled(report);
    }

    @Override
    public void onUnenrolled(ReportRecord report, Apptimize.UnenrollmentReason reason) {
        this.dataStore.onUnenrolled(report, reason);
    }
}
