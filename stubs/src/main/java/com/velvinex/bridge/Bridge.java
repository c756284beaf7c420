// Stand-in for ArcadiaBridge 1.0+ (com.velvinex.bridge.Bridge): the bridge instance holding its services.
package com.velvinex.bridge;

import com.velvinex.bridge.data.Repository;
import com.velvinex.bridge.sanction.SanctionService;

/** The running bridge: its repository and sanction service. */
public final class Bridge {
    private static final Bridge INSTANCE = new Bridge();

    private final Repository repository = new Repository();
    private final SanctionService sanctions = new SanctionService(repository);

    private Bridge() {
    }

    public static Bridge get() {
        return INSTANCE;
    }

    public SanctionService sanctions() {
        return sanctions;
    }

    public Repository repository() {
        return repository;
    }
}
