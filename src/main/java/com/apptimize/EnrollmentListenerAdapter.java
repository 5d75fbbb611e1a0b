package com.apptimize;

class EnrollmentListenerAdapter implements EnrollmentListener {
    final DataStore dataStore;

    EnrollmentListenerAdapter(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public void onEnrolled(ReportRecord report) {
        DataStore.access$700(this.dataStore, report);
    }

    @Override
    public void onUnenrolled(ReportRecord report, Apptimize.UnenrollmentReason reason) {
        DataStore.access$800(this.dataStore, report, reason);
    }
}
