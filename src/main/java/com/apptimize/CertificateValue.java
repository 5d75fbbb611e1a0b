package com.apptimize;

import java.security.cert.X509Certificate;

/**
 * The signing certificate of a debuggable app that isn't a trusted signer, as reported to the settings.
 */
final class CertificateValue {
    final X509Certificate certificate;

    CertificateValue(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public String toString() {
        return certificate.getSubjectX500Principal().getName();
    }
}
