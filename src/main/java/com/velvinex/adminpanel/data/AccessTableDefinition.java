/*
 * Defines the access module's database schema: a fixed module identifier and one statement that
 * creates the access table, keyed by list, group and player.
 */
package com.velvinex.adminpanel.data;

import com.velvinex.lib.data.TableDefinition;

import java.util.List;

/**
 * arcadia-adminpanel-access schema.
 */
public final class AccessTableDefinition implements TableDefinition {

    @Override
    public String moduleId() {
        return "arcadia-adminpanel-access";
    }

    /**
     * Access control table:
     *   - arcadia_admin_access : list entries per group and player
     */
    @Override
    public List<String> createTableStatements() {
        // IF NOT EXISTS lets this run again once the table exists; the composite primary key
        // allows one row per list, group and player, so a duplicate triple is rejected.
        return List.of("""
            CREATE TABLE IF NOT EXISTS arcadia_admin_access (
                list VARCHAR(16) NOT NULL,
                grp VARCHAR(64) NOT NULL,
                uuid VARCHAR(36) NOT NULL,
                name VARCHAR(32) NOT NULL,
                level INT NOT NULL DEFAULT 0,
                bypass TINYINT NOT NULL DEFAULT 0,
                removed TINYINT NOT NULL DEFAULT 0,
                updated_at BIGINT NOT NULL,
                server_id VARCHAR(64) NOT NULL DEFAULT 'server1',
                PRIMARY KEY (list, grp, uuid)
            ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
            """);
    }
}
