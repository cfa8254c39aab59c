/*
 * A stand-in for a MongoDB server, for the tests and the example: no MongoDB server can be had on
 * these machines. It is mongo-java-server's in-memory backend with the one thing that it lacks and
 * MongoTemplateFactory needs: a SCRAM-SHA-256 check of the one user that it was started with,
 * against its one database. Commands other than the handshake and the SASL conversation are refused
 * on a connection that has not authenticated.
 */
package com.dornemex.stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MongoServerStandIn {
    private static final String MECHANISM = "SCRAM-SHA-256";
    /**
     * Every conversation here uses 4096 iterations, whereas a real MongoDB server takes its
     * SCRAM-SHA-256 iteration count from its own setting, 15000 by default.
     */
    private static final int ITERATIONS = 4096;

    private final MongoServer server;

    public MongoServerStandIn(String database, String user, String password) {
        server = new MongoServer(new AuthenticatingBackend(database, user, password));
    }

    /**
     * Binds to the host and port; port 0 takes a free one.
     */
    public InetSocketAddress start(String host, int port) {
        server.bind(host, port);
        return server.getLocalAddress();
    }

    public void stop() {
        server.shutdownNow();
    }

    /**
     * Arguments: host port database user password. Runs until the process is stopped.
     */
    public static void main(String[] args) {
        if (args.length != 5) {
            System.err.println("usage: MongoServerStandIn host port database user password");
            System.exit(2);
        }
        MongoServerStandIn standIn = new MongoServerStandIn(args[2], args[3], args[4]);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        System.out.println("MongoDB stand-in listening on " + standIn.start(args[0], Integer.parseInt(args[1])));
    }

    private static class AuthenticatingBackend extends MemoryBackend {
        private final String database;
        private final String user;
        private final String password;
        private final SecureRandom random = new SecureRandom();
        private final Set<Channel> authenticated = ConcurrentHashMap.newKeySet();
        /** A conversation's client-first-bare, server-first message and salt. */
        private final Map<Channel, String[]> conversations = new ConcurrentHashMap<>();

        AuthenticatingBackend(String database, String user, String password) {
            this.database = database;
            this.user = user;
            this.password = password;
        }

        @Override
        public Document handleCommand(Channel channel, String db, String command, Document query) {
            switch (command.toLowerCase()) {
                case "hello":
                case "ismaster":
                    Document hello = super.handleCommand(channel, db, command, query);
                    // Here any user named in saslSupportedMechs is offered SCRAM-SHA-256 alone. A
                    // real MongoDB server lists the mechanisms stored for that user and omits the
                    // field for an unknown user.
                    if (query.containsKey("saslSupportedMechs")) {
                        hello.put("saslSupportedMechs", List.of(MECHANISM));
                    }
                    return hello;
                case "saslstart":
                    return saslStart(channel, db, query);
                case "saslcontinue":
                    return saslContinue(channel, query);
                default:
                    if (!authenticated.contains(channel)) {
                        throw new MongoServerError(13, "Unauthorized", "command " + command + " requires authentication");
                    }
                    return super.handleCommand(channel, db, command, query);
            }
        }

        @Override
        public void handleClose(Channel channel) {
            authenticated.remove(channel);
            conversations.remove(channel);
            super.handleClose(channel);
        }

        private Document saslStart(Channel channel, String db, Document query) {
            // client-first: "n,,n=user,r=nonce"
            String clientFirst = text(query.get("payload"));
            String clientFirstBare = clientFirst.substring(clientFirst.indexOf(",,") + 2);
            Map<String, String> fields = fields(clientFirstBare);
            if (!MECHANISM.equals(query.get("mechanism")) || !database.equals(db) || !user.equals(fields.get("n"))) {
                throw authenticationFailed();
            }
            // A fresh random salt is drawn for each conversation, whereas a real MongoDB server
            // keeps one salt stored with the user's credentials.
            byte[] salt = new byte[16];
            random.nextBytes(salt);
            byte[] nonce = new byte[24];
            random.nextBytes(nonce);
            String serverFirst = "r=" + fields.get("r") + Base64.getEncoder().encodeToString(nonce)
                    + ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
            conversations.put(channel, new String[]{clientFirstBare, serverFirst, Base64.getEncoder().encodeToString(salt)});
            return reply(serverFirst, false);
        }

        private Document saslContinue(Channel channel, Document query) {
            if (authenticated.contains(channel)) {
                return reply("", true);
            }
            String[] conversation = conversations.remove(channel);
            if (conversation == null) {
                throw authenticationFailed();
            }
            // client-final: "c=biws,r=nonce,p=proof"
            String clientFinal = text(query.get("payload"));
            int proofAt = clientFinal.lastIndexOf(",p=");
            String withoutProof = clientFinal.substring(0, proofAt);
            byte[] proof = Base64.getDecoder().decode(clientFinal.substring(proofAt + 3));
            String authMessage = conversation[0] + "," + conversation[1] + "," + withoutProof;
            try {
                byte[] saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(
                        password.toCharArray(), Base64.getDecoder().decode(conversation[2]), ITERATIONS, 256)).getEncoded();
                byte[] clientKey = hmac(saltedPassword, "Client Key");
                byte[] clientSignature = hmac(MessageDigest.getInstance("SHA-256").digest(clientKey), authMessage);
                byte[] expected = new byte[clientKey.length];
                for (int i = 0; i < expected.length; i++) {
                    expected[i] = (byte) (clientKey[i] ^ clientSignature[i]);
                }
                if (!fields(withoutProof).get("r").startsWith(fields(conversation[1]).get("r"))
                        || !MessageDigest.isEqual(expected, proof)) {
                    throw authenticationFailed();
                }
                authenticated.add(channel);
                byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
                return reply("v=" + Base64.getEncoder().encodeToString(serverSignature), true);
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        private static byte[] hmac(byte[] key, String text) throws java.security.GeneralSecurityException {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        }

        private static Document reply(String payload, boolean done) {
            Document reply = new Document("conversationId", 1);
            reply.put("done", done);
            reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
            reply.put("ok", 1.0);
            return reply;
        }

        private static String text(Object payload) {
            return new String(((BinData) payload).getData(), StandardCharsets.UTF_8);
        }

        private static Map<String, String> fields(String message) {
            Map<String, String> fields = new HashMap<>();
            for (String field : message.split(",")) {
                if (field.length() > 1 && field.charAt(1) == '=') {
                    fields.put(field.substring(0, 1), field.substring(2));
                }
            }
            return fields;
        }

        private static MongoServerError authenticationFailed() {
            return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
        }
    }
}
