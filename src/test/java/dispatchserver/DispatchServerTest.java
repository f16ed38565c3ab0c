package dispatchserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.github.signalr4j.client.NullLogger;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.github.signalr4j.client.transport.LongPollingTransport;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DispatchServerTest {
    private static final String HOST = System.getProperty("dispatch.host", "127.0.0.1");
    private String base;
    private HubConnection connection;
    private HubProxy hub;
    private final BlockingQueue<JsonObject> pushes = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        base = DispatchServer.start(HOST, 0, 1101);
    }

    @After
    public void stop() {
        if (connection != null) connection.stop();
        DispatchServer.stop();
        DispatchServer.paymentsApproved = false;
    }

    /** Connects as the app does: long polling, the driver in the query, every pushed message read raw. */
    private void connect(String driver) throws Exception {
        connection = new HubConnection(base + "/signalr", "SignalRClientsType=3&SignalRUserType=3&SignalRClientDomainId=" + driver, false, new NullLogger());
        hub = connection.createHubProxy("DispatchHub");
        connection.received(json -> {
            if (json.getAsJsonObject().has("M")) pushes.add(json.getAsJsonObject());
        });
        connection.start(new LongPollingTransport(connection.getLogger())).get(5, TimeUnit.SECONDS);
    }

    private String next(String name) throws InterruptedException {
        for (JsonObject m; (m = pushes.poll(15, TimeUnit.SECONDS)) != null; ) {
            if (m.get("M").getAsString().equals(name)) return m.getAsJsonArray("A").get(0).getAsString();
        }
        throw new AssertionError("no push " + name);
    }

    private String tcp(String request) throws Exception {
        try (Socket s = new Socket(HOST, 1101)) {
            s.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
        }
    }

    private static String post(URL url, Proxy proxy, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) url.openConnection(proxy);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void hubInvocationsComeBackAsPushes() throws Exception {
        connect("1");
        hub.invoke("actionButton", "action button=5001=1=5=4=4=ACK=verify").get(5, TimeUnit.SECONDS);
        assertEquals("true", next("jobAccepted"));
        assertTrue(DispatchServer.sent("1").contains("actionButton action button=5001=1=5=4=4=ACK=verify"));

        // a metered job: fare bands of the data (SALOON: 3.50 covers 1 mile, 2.00/mile to 10, then 1.50) and 0.30 a waiting minute
        hub.invoke("LatLong", "meter={\"JobID\":\"5001\",\"VehicleType\":\"saloon\",\"Miles\":11.0,\"WaitingTime\":120}>>>Lat=51.47=L=-0.45=d=1=s=0.0=j=5001").get(5, TimeUnit.SECONDS);
        assertEquals("true", next("LatLongChanged"));
        JsonObject meter = Dispatch.json(next("fareMeter").substring("meter=".length()));
        assertEquals(23.0, meter.get("Fares").getAsDouble(), 0.001);
        assertEquals(0.6, meter.get("WaitingCharges").getAsDouble(), 0.001);

        try {
            hub.invoke("noSuchMethod", "x").get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertEquals("There was an error invoking Hub method 'DispatchHub.noSuchMethod'.", e.getCause().getMessage());
        }
    }

    @Test
    public void controlPushReachesConnectedDriver() throws Exception {
        connect("2");
        URL push = new URL(base + "/control/push?driver=2&method=sendMessage");
        // kept until the driver's connection has invoked the hub once
        assertEquals("0", post(push, Proxy.NO_PROXY, "Controller>>Please call the office"));
        hub.invoke("LatLong", "Lat=51.53=L=-0.12=d=2=s=0.0=j=0").get(5, TimeUnit.SECONDS);
        assertEquals("Controller>>Please call the office", next("sendMessage"));

        // a guarded message goes once; one that only cleared the app's acknowledge token (the heartbeat then lacks it) goes again
        assertEquals(1, DispatchServer.push("2", "despatchBooking", "Bid Alert>>Airport"));
        assertEquals("Bid Alert>>Airport", next("despatchBooking"));
        hub.invoke("LatLong", "Lat=51.53=L=-0.12=d=2=s=0.0=j=0=bidack").get(5, TimeUnit.SECONDS);
        assertEquals(1, DispatchServer.push("2", "despatchBooking", "Bid Alert>>Station"));
        assertEquals("Bid Alert>>Station", next("despatchBooking"));
        hub.invoke("LatLong", "Lat=51.53=L=-0.12=d=2=s=0.0=j=0").get(5, TimeUnit.SECONDS);
        assertEquals("Bid Alert>>Station", next("despatchBooking"));
    }

    @Test
    public void tcpRequestGetsItsReply() throws Exception {
        assertTrue(tcp("request fares").startsWith("SALOON,0.0,10.0,2.0,3.5,1.0>>SALOON,10.0,999.0,1.5,3.5,1.0>>"));
        assertEquals("request fares", DispatchServer.sent("tcp").get(0));

        assertEquals("failed:Card declined", tcp("request makepayment={BookingId:\"5001\",CardNumber:\"4111111111111111\"}"));
        DispatchServer.paymentsApproved = true;
        assertTrue(tcp("request makepayment={BookingId:\"5001\",CardNumber:\"4111111111111111\"}").startsWith("success:T5001-"));
    }

    @Test
    public void accountVerificationIsRefused() throws Exception {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(HOST, URI.create(base).getPort()));
        String reply = post(new URL("http://webservice.example/Service2.asmx?"), proxy,
                "<v:Envelope xmlns:v=\"http://www.w3.org/2003/05/soap-envelope\"><v:Body><VerifyClientAppAccountForWebCloud xmlns=\"http://tempuri.org/\">"
                        + "<accountCode>ACME</accountCode></VerifyClientAppAccountForWebCloud></v:Body></v:Envelope>");
        assertTrue(reply.contains("<VerifyClientAppAccountForWebCloudResult>Company Account not found.</VerifyClientAppAccountForWebCloudResult>"));
    }
}
