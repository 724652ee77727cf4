package com.almeren.client.android;

import android.provider.BaseColumns;

/**
 * A table of the agent's database: its name, its id column and its default sort order.
 */
abstract class BaseTable {
	private final String databaseName;
	private final String databaseVersion;
	private final String tableName;

	public BaseTable(String databaseName, String databaseVersion, String tableName) {
		this.databaseName = databaseName;
		this.databaseVersion = databaseVersion;
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getIdColumnName() {
		return BaseColumns._ID;
	}

	public String getSortOrder() {
		return orderBy(getIdColumnName(), "ASC");
	}

	protected String orderBy(String column, String direction) {
		return column + " " + direction;
	}

	protected TableDefBuilder createTable(String name) {
		return new TableDefBuilder(name);
	}
}
