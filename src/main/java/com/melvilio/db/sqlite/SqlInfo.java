/*
 * Carries one SQL statement with its positional bind arguments, collected in call order by
 * addValue and read back as a list, an Object array or a String array.
 */
package com.melvilio.db.sqlite;

import java.util.LinkedList;

public class SqlInfo {
	private String sql;

	private LinkedList<Object> bindArgs;


	public String getSql() {
		return sql;
	}


	public void setSql(String sql) {
		this.sql = sql;
	}


	public LinkedList<Object> getBindArgs() {
		return bindArgs;
	}


	public void setBindArgs(LinkedList<Object> bindArgs) {
		this.bindArgs = bindArgs;
	}


	public Object[] getBindArgsAsArray() {
		return (bindArgs != null) ? bindArgs.toArray() : null;
	}


	public String[] getBindArgsAsStringArray() {
		if (bindArgs != null) {
			String[] result = new String[bindArgs.size()];
			for (int i = 0; i < bindArgs.size(); i++) {
				result[i] = bindArgs.get(i).toString();
			}
			return result;
		}
		return null;
	}


	/**
	 * The list is created on first use, so both array getters return null until at least one value
	 * has been added.
	 */
	public void addValue(Object param) {
		if (bindArgs == null) {
			bindArgs = new LinkedList<Object>();
		}
		bindArgs.add(param);
	}
}
