/*
 * A process-wide singleton with one Boolean LiveData per enrollment step. Observers share these
 * instances, and each holds null until a value is first set.
 */
package com.ixnolin.faceet.eid.business.repositories;

import androidx.lifecycle.MutableLiveData;

/**
 * The state of each of the three enrollment steps.
 */
public final class EIDStateHolder {

    public static final EIDStateHolder INSTANCE = new EIDStateHolder();

    public final MutableLiveData<Boolean> firstState = new MutableLiveData<>();

    public final MutableLiveData<Boolean> secondState = new MutableLiveData<>();

    public final MutableLiveData<Boolean> thirdState = new MutableLiveData<>();

    private EIDStateHolder() {
    }
}
