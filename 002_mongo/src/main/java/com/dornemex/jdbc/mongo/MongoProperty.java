/*
 * A mutable bean of MongoDB connection and pool settings that callers fill through setters and
 * pass to MongoTemplateFactory.createTemplate, as the tests and the example do. Nothing is checked
 * here: an empty host or a null database only fails in the factory.
 */
package com.dornemex.jdbc.mongo;

/**
 * MongoDB连接配置; the timeouts are in seconds.
 */
public class MongoProperty {
	private String ip;
	/**
	 * Stays 0 unless set; the example supplies 27017 when its property is absent.
	 */
	private int port;
	private String database;
	private String userName;
	private String password;
	private int maxSize;
	/**
	 * Neither the tests nor the example set this, so there it stays 0.
	 */
	private int minSize;
	private long maxIdleTimeSeconds;
	private long maxWaitTimeSeconds;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getMinSize() {
		return minSize;
	}

	public void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	public long getMaxIdleTimeSeconds() {
		return maxIdleTimeSeconds;
	}

	public void setMaxIdleTimeSeconds(long maxIdleTimeSeconds) {
		this.maxIdleTimeSeconds = maxIdleTimeSeconds;
	}

	public long getMaxWaitTimeSeconds() {
		return maxWaitTimeSeconds;
	}

	public void setMaxWaitTimeSeconds(long maxWaitTimeSeconds) {
		this.maxWaitTimeSeconds = maxWaitTimeSeconds;
	}
}
