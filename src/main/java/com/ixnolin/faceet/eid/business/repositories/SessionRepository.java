/*
 * Holds the current session. It is null until EIDNetworkClient.initialize stores one, and each
 * later call replaces it.
 */
package com.ixnolin.faceet.eid.business.repositories;

import com.ixnolin.faceet.eid.business.network.EIDNetworkClient;

public final class SessionRepository {

    public static final SessionRepository INSTANCE = new SessionRepository();

    public EIDNetworkClient session;

    private SessionRepository() {
    }
}
