// Stand-in for the services object the branobex host hands its connectors (the return type of
// AbstractConnector.getConnectorServices, which the code never names). No member of it is called.
package branobex.connector;

public class ConnectorServices {
}
