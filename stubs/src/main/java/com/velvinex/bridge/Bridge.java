// Stand-in for ArcadiaBridge 1.0+ (com.velvinex.bridge.Bridge): the bridge instance holding its services.
package com.velvinex.bridge;

import com.velvinex.bridge.data.Repository;
import com.velvinex.bridge.discord.DiscordBot;
import com.velvinex.bridge.sanction.SanctionService;
import com.velvinex.lib.ServerContext;

/** The running bridge: this server's id, its repository, sanction service and Discord bot. */
public final class Bridge {
    private static final Bridge INSTANCE = new Bridge();

    private final Repository repository = new Repository();
    private final SanctionService sanctions = new SanctionService(repository);
    private final DiscordBot discord = new DiscordBot();

    private Bridge() {
    }

    public static Bridge get() {
        return INSTANCE;
    }

    /** This server's id on the network, as the maker's library reads it. */
    public static String serverId() {
        return ServerContext.SERVER_ID;
    }

    /** The repository is kept in memory: there is no database to wait for. */
    public boolean isDatabaseReady() {
        return true;
    }

    public SanctionService sanctions() {
        return sanctions;
    }

    public DiscordBot discord() {
        return discord;
    }

    public Repository repository() {
        return repository;
    }
}
