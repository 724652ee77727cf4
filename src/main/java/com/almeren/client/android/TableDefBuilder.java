package com.almeren.client.android;

/**
 * Builds a CREATE TABLE statement column by column; toString gives the statement.
 */
class TableDefBuilder {
	private final String tableName;
	private final StringBuilder columns = new StringBuilder();

	public TableDefBuilder(String tableName) {
		this.tableName = tableName;
	}

	public TableDefBuilder column(String name, String type, String... constraints) {
		if (columns.length() > 0) {
			columns.append(", ");
		}
		columns.append(name).append(' ').append(type);
		for (String constraint : constraints) {
			columns.append(' ').append(constraint);
		}
		return this;
	}

	@Override
	public String toString() {
		return "CREATE TABLE " + tableName + " (" + columns + ")";
	}
}
