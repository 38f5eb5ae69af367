package com.dradalor.networkclient.clients;

import java.util.HashMap;
import java.util.Map;

/**
 * Access point for getting a new instance of a desired client type
 */
public abstract class ConnectionClientFactory {

    /**
     * Keeps mapping of ClientType and AbstractBaseClient, calling getClient will return
     * injected AbstractClient instance for that specific ClientType
     * <p>
     * NOTE: use ONLY FOR TESTING
     */
    private static Map<ClientType, AbstractBaseClient> sInjectedTestingClientMap = new HashMap<>();

    /**
     * Access point to get the specific Client which implements AbstractBaseClient
     * @param type Type of Client
     * @return Client instance for given ClientType
     */
    public static AbstractBaseClient getClient(ClientType type) {

        // Checking for injected testing Client
        if (sInjectedTestingClientMap.containsKey(type)) {
            // An injected client is returned as the same shared instance on every call, while the
            // switch below builds a new instance each time.
            return sInjectedTestingClientMap.get(type);
        }

        // A null type throws NullPointerException from the switch, since containsKey accepts null
        // and finds no entry for it.
        switch (type) {
            case HTTPS:
                return new HttpsClient();
            case TCP:
                return new TCPClient();
            case TLS:
                return new TLSClient();
            case MQTT:
                return new MQTTClient();
            case SSH:
                return new SSHClient();
            // MIXED has no concrete client here; FastestClient and FastestPriorityClient are built
            // directly instead of through this factory.
            case MIXED:
            default:
                // we should always know what to do for the provided client type, if not then bail
                throw new RuntimeException("That's not a valid client tag, http://images.example/gallery/animated-02.gif");
        }
    }

    /**
     * Inject Mock/Test client instance to the clients map
     * <p>
     * NOTE: The replacement is based on its client type (e.g. HTTPS, SSH, etc.), so previous replacement
     * of client is overriden if the type is matching.
     *
     * @param baseClient Client instance to be injected for testing
     */
    public static void setClient(AbstractBaseClient baseClient) {
        // Keyed by the client's own getType(), so a second injected client of the same type
        // replaces the first.
        sInjectedTestingClientMap.put(baseClient.getType(), baseClient);
    }

    /**
     * Remove all injected Mock/Test clients from clients map
     */
    public static void resetClients() {
        // Without this, injected clients stay in the static map and leak into later getClient
        // calls.
        sInjectedTestingClientMap.clear();
    }
}
