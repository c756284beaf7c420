// Stand-in for the maker's library (com.velvinex.lib.data): a module's table schema, run by DatabaseManager.
package com.velvinex.lib.data;

import java.util.List;

/** The tables one module needs, as CREATE TABLE IF NOT EXISTS statements. */
public interface TableDefinition {

    String moduleId();

    List<String> createTableStatements();
}
