/*
 * Builds a MongoTemplate for a single server from connection settings, given either one by one or
 * read from a MongoProperty. The host and database are checked first. Then a one-host cluster, a
 * credential and pool limits are set, and the client is wrapped in a database factory bound to
 * that database. Each call creates a new client with its own connection pool.
 */
package com.dornemex.jdbc.mongo;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.dornemex.infrastructure.utils.StringUtils;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.SimpleMongoClientDatabaseFactory;

public class MongoTemplateFactory {

	public MongoTemplate createTemplate(MongoProperty mongoProperty){
		return createTemplate(mongoProperty.getIp(),mongoProperty.getPort(),
				mongoProperty.getDatabase(),mongoProperty.getUserName(),mongoProperty.getPassword(),
				mongoProperty.getMaxSize(),mongoProperty.getMinSize(),mongoProperty.getMaxIdleTimeSeconds(),
				mongoProperty.getMaxWaitTimeSeconds());
	}

	public MongoTemplate createTemplate(String ip, int port, String database, String userName, String password, int maxSize, int minSize, long maxIdleTimeSeconds, long maxWaitTimeSeconds) {
		// Only ip and database are checked here; a null password throws NullPointerException at
		// toCharArray below.
		if(StringUtils.isEmpty(ip) || StringUtils.isEmpty(database)){
			throw new IllegalArgumentException("ip, database必须设置");
		}

		ServerAddress serverAddress=new ServerAddress(ip,port);

		// The credential uses database as its authentication source, so the user must be defined
		// in that same database. The idle and wait limits are read as seconds.
		MongoClientSettings settings = MongoClientSettings.builder()
				.applyToClusterSettings(builder -> builder.hosts(Arrays.asList(serverAddress)))
				.credential(MongoCredential.createCredential(userName, database, password.toCharArray()))
				.applyToConnectionPoolSettings(builder ->
												builder.maxSize(maxSize)
												.minSize(minSize)
												.maxConnectionIdleTime(maxIdleTimeSeconds, TimeUnit.SECONDS)
												.maxWaitTime(maxWaitTimeSeconds, TimeUnit.SECONDS))
				.build();
		MongoClient mongoClient = MongoClients.create(settings);
		MongoDatabaseFactory dbFactory = new SimpleMongoClientDatabaseFactory(mongoClient,database);

		return new MongoTemplate(dbFactory);
	}
}
