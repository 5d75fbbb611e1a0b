/*
 * Notified with a variant's record on enrollment, and again on unenrollment together with the
 * reason.
 */
package com.apptimize;

interface EnrollmentListener {
    void onEnrolled(ReportRecord report);

    void onUnenrolled(ReportRecord report, Apptimize.UnenrollmentReason reason);
}
