/*
 * A process-wide singleton whose single LiveData carries the enrollment outcome. It holds null
 * until something sets it.
 */
package com.ixnolin.faceet.eid.business.repositories;

import androidx.lifecycle.MutableLiveData;

public final class EnrollmentRepository {

    public static final EnrollmentRepository INSTANCE = new EnrollmentRepository();

    public final MutableLiveData<Boolean> enrollmentState = new MutableLiveData<>();

    private EnrollmentRepository() {
    }
}
