// Stand-in for the co-browse service (its REST calls and its Socket.IO channels), which can't be
// had here; it is not the service. It runs on 127.0.0.1 and does the work itself: it keeps rooms,
// participants and the channels' shared state, answers commands, and relays what one participant
// sends to the others. REST and socket share one port; the SDK is pointed at it with
// -Dnormerel.sdk.url=restUrl(). A participant's video comes on the same port too, from the TCP
// ICE candidate of its send transport: raw I420 frames posted to /media/<transport id> (see the
// mediasoup stand-in's SendTransport); the room keeps each participant's last frame for the agent.
// The agent's side (rooms, admitting, refusing, frames) is driven in-process, e.g. by a test.
// Alone, each argument code=pin opens a room and it prints its URL.
package server.cobrowse;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CoBrowseStandIn {
  public static final String HOST = "127.0.0.1";
  private static final ObjectMapper JSON = new ObjectMapper();

  /** One co-browse session: its code, pin, live id, members and the channels' shared state. */
  public static final class Room {
    public final String code;
    public final String pin;
    public final String id = UUID.randomUUID().toString();
    public final boolean knock;
    public volatile boolean started;
    public volatile boolean ended;
    /** When set, a pin look-up must carry the answer to a challenge from GET challenge. */
    public volatile boolean captcha;
    final Map<String, Map<String, Object>> channels = new ConcurrentHashMap<>();
    final Map<String, SocketIOClient> members = new ConcurrentHashMap<>();
    public final Map<String, SocketIOClient> waiting = new ConcurrentHashMap<>();
    final Map<String, Map<String, Object>> peers = new ConcurrentHashMap<>();
    public final List<String> log = new CopyOnWriteArrayList<>();
    /** The last video frame of each participant (by connection id), as the agent's side sees it. */
    public final Map<String, Frame> frames = new ConcurrentHashMap<>();

    Room(String code, String pin, boolean knock) {
      this.code = code;
      this.pin = pin;
      this.knock = knock;
    }

    public synchronized Map<String, Object> channel(String name) {
      return channels.computeIfAbsent(name, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    public List<String> memberIds() {
      return new ArrayList<>(members.keySet());
    }
  }

  /** One video frame in I420: the luma plane y (width x height) and the half-size chroma planes u, v. */
  public static final class Frame {
    public final int width;
    public final int height;
    public final byte[] y;
    public final byte[] u;
    public final byte[] v;

    Frame(int width, int height, byte[] data) {
      this.width = width;
      this.height = height;
      int chroma = ((width + 1) / 2) * ((height + 1) / 2);
      y = Arrays.copyOfRange(data, 0, width * height);
      u = Arrays.copyOfRange(data, width * height, width * height + chroma);
      v = Arrays.copyOfRange(data, width * height + chroma, width * height + 2 * chroma);
    }

    /** The luma (0-255) at x, y. */
    public int luma(int x, int y) {
      return this.y[y * width + x] & 0xff;
    }
  }

  private final int port;
  private final SocketIOServer server;
  private final Map<String, Room> rooms = new ConcurrentHashMap<>();
  private final AtomicInteger ids = new AtomicInteger();
  private final Map<String, String> challenges = new ConcurrentHashMap<>();

  public CoBrowseStandIn() throws Exception {
    try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
      port = probe.getLocalPort();
    }
    Configuration config = new Configuration();
    config.setHostname(HOST);
    config.setPort(port);
    config.setMaxHttpContentLength(32 * 1024 * 1024);
    server = new SocketIOServer(config);
    server.setPipelineFactory(new SocketIOChannelInitializer() {
      @Override
      protected void addSocketioHandlers(ChannelPipeline pipeline) {
        super.addSocketioHandlers(pipeline);
        pipeline.addBefore(AUTHORIZE_HANDLER, "rest", new RestHandler());
      }
    });
  }

  public static void main(String[] args) throws Exception {
    CoBrowseStandIn standIn = new CoBrowseStandIn().start();
    for (String room : args) standIn.openRoom(room.split("=")[0], room.split("=")[1], false);
    System.out.println(standIn.restUrl());
  }

  public CoBrowseStandIn start() {
    server.start();
    return this;
  }

  public void stop() {
    server.stop();
  }

  /** Base of the REST calls (the SDK's setting normerel.sdk.url). */
  public String restUrl() {
    return "http://" + HOST + ":" + port + "/v3/";
  }

  public String liveUrl() {
    return "http://" + HOST + ":" + port;
  }

  public Room openRoom(String code, String pin, boolean knock) {
    Room room = new Room(code, pin, knock);
    rooms.put(code, room);
    SocketIONamespace ns = server.addNamespace("/" + code);
    ns.addConnectListener(client -> client.sendEvent("ready"));
    ns.addDisconnectListener(client -> leave(room, cid(client)));
    ns.addMultiTypeEventListener("child-connect", (client, args, ack) -> childConnect(room, client, args.get(0), ack), Map.class, Map.class);
    ns.addMultiTypeEventListener("request-set", (client, args, ack) -> set(room, client, args.get(0), args.get(1), args.size() > 2 ? args.get(2) : null, ack), String.class, Map.class, Map.class);
    ns.addMultiTypeEventListener("request-remove", (client, args, ack) -> remove(room, client, args.get(0), args.get(1), ack), String.class, String.class);
    ns.addMultiTypeEventListener("command", (client, args, ack) -> command(room, client, args.get(0), args.get(1), args.size() > 2 ? args.get(2) : null, ack), String.class, String.class, Object.class);
    ns.addMultiTypeEventListener("dm", (client, args, ack) -> relay(room, client, args.get(0), args.get(1)), String.class, Map.class);
    return room;
  }

  /** What the challenge image with this uuid shows, as a person would read it. */
  public String answerOf(String uuid) {
    return challenges.get(uuid);
  }

  public Room room(String code) {
    return rooms.get(code);
  }

  /** The host lets a knocking participant in: it is asked to child-connect again. */
  public void admit(Room room, String cid) {
    SocketIOClient c = room.waiting.remove(cid);
    if (c == null) return;
    c.set("admitted", true);
    c.sendEvent("renegotiate");
  }

  /** The host refuses a knocking participant. */
  public void refuse(Room room, String cid) {
    SocketIOClient c = room.waiting.remove(cid);
    if (c != null) c.sendEvent("dropping", "Removed by host");
  }

  /** Closes one participant's socket from the server side. */
  public void kick(Room room, String cid) {
    SocketIOClient c = room.members.get(cid);
    if (c != null) c.disconnect();
  }

  static String cid(SocketIOClient client) {
    return client.getSessionId().toString();
  }

  // ---- channels ----

  @SuppressWarnings("unchecked")
  private void childConnect(Room room, SocketIOClient client, Map<String, Object> identity, AckRequest ack) {
    String cid = cid(client);
    Map<String, Object> reply = new LinkedHashMap<>();
    if (room.ended) {
      reply.put("success", false);
      reply.put("error", error(404, "Session ended"));
    } else if (room.knock && !room.members.isEmpty() && !Boolean.TRUE.equals(client.get("admitted"))) {
      room.waiting.put(cid, client);
      reply.put("success", false);
      reply.put("error", error(40310, "Waiting for the host"));
    } else {
      Map<String, Object> self = new LinkedHashMap<>(identity == null ? Map.of() : identity);
      self.put("connection_info", new LinkedHashMap<>(Map.of("id", cid)));
      room.members.put(cid, client);
      publish(room, "participants", cid, self, cid);
      reply.put("success", true);
      reply.put("identity", self);
      Map<String, Object> shared = new LinkedHashMap<>();
      room.channels.forEach((name, state) -> {
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (state) {
          state.forEach((k, v) -> data.put(k, Map.of("key", k, "value", v)));
        }
        shared.put(name, Map.of("data", data));
      });
      reply.put("sharedData", shared);
    }
    if (ack.isAckRequested()) ack.sendAckData(reply);
  }

  @SuppressWarnings("unchecked")
  private void set(Room room, SocketIOClient client, String channel, Map<String, Object> values, Map<String, Object> options, AckRequest ack) {
    String cid = cid(client);
    if (!room.members.containsKey(cid) || values == null) {
      if (ack.isAckRequested()) ack.sendAckData(Map.of("success", false, "error", error(403, "Not in the session")));
      return;
    }
    boolean merge = options != null && Boolean.TRUE.equals(options.get("merge"));
    Map<String, Object> state = room.channel(channel);
    values.forEach((key, value) -> {
      Object old = state.get(key);
      Object next = value;
      if (merge && old instanceof Map && value instanceof Map) {
        Map<String, Object> merged = new LinkedHashMap<>((Map<String, Object>) old);
        merged.putAll((Map<String, Object>) value);
        next = merged;
      }
      publish(room, channel, key, next, cid);
    });
    if (ack.isAckRequested()) ack.sendAckData(Map.of("success", true));
  }

  private void remove(Room room, SocketIOClient client, String channel, String key, AckRequest ack) {
    boolean removed = room.members.containsKey(cid(client)) && unpublish(room, channel, key, cid(client));
    if (ack.isAckRequested()) ack.sendAckData(Map.of("success", removed));
  }

  @SuppressWarnings("unchecked")
  private void relay(Room room, SocketIOClient client, String channel, Map<String, Object> message) {
    String from = cid(client);
    if (!room.members.containsKey(from) || message == null) return;
    String toId = String.valueOf(message.get("to"));
    SocketIOClient to = room.members.get(toId);
    if (to == null) return;
    // Remote control and pointer input pass only while the recipient has granted that privilege.
    String privilege = channel.equals("rc") ? "remotecontrol" : channel.equals("lp") ? "laserpointer" : null;
    if (privilege != null && findPermission(room, toId, from, privilege, "granted") == null) return;
    Map<String, Object> dm = new LinkedHashMap<>(message);
    dm.put("from", from);
    to.sendEvent("dm", channel, dm);
  }

  @SuppressWarnings("unchecked")
  private void command(Room room, SocketIOClient client, String channel, String name, Object payload, AckRequest ack) {
    String cid = cid(client);
    Map<String, Object> args = payload instanceof Map ? (Map<String, Object>) payload : Map.of();
    Object result = null;
    boolean ok;
    if (!room.members.containsKey(cid)) {
      ok = false;
    } else switch (channel + "/" + name) {
      case "infolog/logevent":
        room.log.add(String.valueOf(payload));
        ok = true;
        break;
      case "permissions/grant":
      case "permissions/deny": {
        String key = findPermission(room, cid, (String) args.get("client_id"), (String) args.get("privilege"), "requested");
        ok = key != null;
        if (ok && name.equals("grant")) {
          Map<String, Object> entry = new LinkedHashMap<>((Map<String, Object>) room.channel("permissions").get(key));
          entry.put("status", "granted");
          entry.put("grantor_cid", cid);
          publish(room, "permissions", key, entry, cid);
        } else if (ok) {
          unpublish(room, "permissions", key, cid);
        }
        break;
      }
      case "permissions/revoke": {
        ok = false;
        String key;
        while ((key = findPermission(room, cid, null, (String) args.get("privilege"), "granted")) != null) {
          ok |= unpublish(room, "permissions", key, cid);
        }
        break;
      }
      case "chat/sendMessage": {
        String text = String.valueOf(payload);
        ok = !text.isEmpty();
        if (ok) {
          String key = "msg-" + ids.incrementAndGet();
          Map<String, Object> msg = new LinkedHashMap<>();
          msg.put("id", key);
          msg.put("message", text);
          msg.put("from", Map.of("cId", cid));
          msg.put("ts", System.currentTimeMillis());
          publish(room, "chat", key, msg, cid);
        }
        break;
      }
      case "commands/end":
        ok = true;
        room.ended = true;
        for (SocketIOClient c : room.members.values()) c.sendEvent("dropping", "Session closed");
        break;
      case "mediasoup/peer": {
        Map<String, Object> peer = new LinkedHashMap<>();
        peer.put("send", "send-" + ids.incrementAndGet());
        peer.put("recv", "recv-" + ids.incrementAndGet());
        room.peers.put(cid, peer);
        result = Map.of(
            "inbound", transport((String) peer.get("send")),
            "outbound", transport((String) peer.get("recv")),
            "routerRtpCapabilities", Map.of("codecs", List.of(
                Map.of("kind", "audio", "mimeType", "audio/opus", "clockRate", 48000, "channels", 2),
                Map.of("kind", "video", "mimeType", "video/VP8", "clockRate", 90000)),
                "headerExtensions", List.of()));
        ok = true;
        break;
      }
      case "mediasoup/set-capabilities":
        ok = room.peers.containsKey(cid) && payload instanceof Map;
        if (ok) room.peers.get(cid).put("rtpCapabilities", payload);
        break;
      case "mediasoup/recv-all":
        ok = room.peers.containsKey(cid);
        break;
      case "mediasoup/connect-transport": {
        Map<String, Object> peer = room.peers.get(cid);
        Object id = args.get("transportId");
        ok = peer != null && id != null && (id.equals(peer.get("send")) || id.equals(peer.get("recv")));
        break;
      }
      case "mediasoup/send-track": {
        ok = room.peers.containsKey(cid);
        if (ok) result = Map.of("vidId", cid + "-" + ids.incrementAndGet());
        break;
      }
      case "mediasoup/stop-producer":
      case "mediasoup/resume-track":
      case "mediasoup/set-active-view":
      case "mediasoup/video-stopped":
        ok = room.peers.containsKey(cid);
        break;
      case "mediasoup/restart-ice":
        ok = room.peers.containsKey(cid);
        if (ok) result = Map.of("iceParameters", Map.of("usernameFragment", "u" + ids.incrementAndGet(), "password", UUID.randomUUID().toString()));
        break;
      default:
        ok = false;
    }
    if (!ack.isAckRequested()) return;
    Map<String, Object> reply = new LinkedHashMap<>();
    reply.put("success", ok);
    if (result != null) reply.put("result", result);
    if (!ok) reply.put("error", Map.of("message", "Command " + channel + "/" + name + " refused"));
    ack.sendAckData(reply);
  }

  @SuppressWarnings("unchecked")
  private static String findPermission(Room room, String grantor, String requestor, String privilege, String status) {
    Map<String, Object> state = room.channel("permissions");
    synchronized (state) {
      for (Map.Entry<String, Object> e : state.entrySet()) {
        Map<String, Object> p = (Map<String, Object>) e.getValue();
        Object g = p.get("grantor_cid");
        if ((g == null || grantor.equals(g)) && status.equals(p.get("status"))
            && (requestor == null || requestor.equals(p.get("requestor_cid")))
            && (privilege == null || privilege.equals(p.get("privilege")))) {
          return e.getKey();
        }
      }
    }
    return null;
  }

  private Map<String, Object> transport(String id) {
    return Map.of(
        "id", id,
        "iceParameters", Map.of("usernameFragment", id, "password", UUID.randomUUID().toString()),
        "iceCandidates", List.of(Map.of("foundation", "tcp", "ip", HOST, "port", port, "protocol", "tcp", "priority", 1, "type", "host")),
        "dtlsParameters", Map.of("role", "auto", "fingerprints", List.of()));
  }

  private static Map<String, Object> error(int code, String description) {
    return Map.of("code", code, "description", description, "type", "error");
  }

  private void leave(Room room, String cid) {
    room.waiting.remove(cid);
    room.peers.remove(cid);
    room.frames.remove(cid);
    if (room.members.remove(cid) == null) return;
    for (String channel : new ArrayList<>(room.channels.keySet())) {
      unpublish(room, channel, cid, cid);
    }
    List<String> involved = new ArrayList<>();
    Map<String, Object> permissions = room.channel("permissions");
    synchronized (permissions) {
      permissions.forEach((k, v) -> {
        Map<?, ?> p = (Map<?, ?>) v;
        if (cid.equals(p.get("grantor_cid")) || cid.equals(p.get("requestor_cid"))) involved.add(k);
      });
    }
    involved.forEach(k -> unpublish(room, "permissions", k, cid));
  }

  /** Stores one entry and sends it to every member, the sender too. */
  private void publish(Room room, String channel, String key, Object value, String source) {
    room.channel(channel).put(key, value);
    Map<String, Object> meta = Map.of("merge", false, "source", source, "remote", false);
    for (SocketIOClient c : room.members.values()) {
      c.sendEvent("pub", channel, Map.of(key, value), source, meta);
    }
  }

  private boolean unpublish(Room room, String channel, String key, String source) {
    if (room.channel(channel).remove(key) == null) return false;
    for (SocketIOClient c : room.members.values()) {
      c.sendEvent("removed", channel, List.of(key), source, Map.of("source", source));
    }
    return true;
  }

  // ---- REST ----

  private final class RestHandler extends ChannelInboundHandlerAdapter {
    @Override
    @SuppressWarnings("unchecked")
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
      if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io")) {
        ctx.fireChannelRead(msg);
        return;
      }
      FullHttpRequest req = (FullHttpRequest) msg;
      QueryStringDecoder uri = new QueryStringDecoder(req.uri());
      String path = uri.path();
      if (req.method() == HttpMethod.POST && path.startsWith("/media/")) {
        receiveFrame(ctx, req, path.substring("/media/".length()));
        return;
      }
      String body = req.content().toString(StandardCharsets.UTF_8);
      String key = req.headers().get("mobile-api-key");
      req.release();
      int status;
      Object answer;
      Map<String, Object> in = body.isEmpty() ? Map.of() : JSON.readValue(body, Map.class);
      if (key == null || key.isBlank()) {
        status = 401;
        answer = Map.of("message", "Missing organization key");
      } else if (req.method() == HttpMethod.POST && path.equals("/v3/live/connect")) {
        Room room = rooms.get(String.valueOf(in.get("code")));
        status = room == null || room.ended ? 404 : 200;
        answer = status == 404 ? Map.of("message", "Session not found")
            : Map.of("id", room.id, "servers", Map.of("live", Map.of("endpoint", liveUrl())), "turn", "");
      } else if (req.method() == HttpMethod.POST && path.equals("/connect")) {
        Room room = rooms.values().stream().filter(r -> r.id.equals(in.get("roomId")) && !r.ended).findFirst().orElse(null);
        if (room != null) room.started = true;
        status = room == null ? 404 : 200;
        answer = room == null ? Map.of("message", "Room not found") : Map.of();
      } else if (req.method() == HttpMethod.GET && path.startsWith("/v3/") && path.endsWith("/metadata")) {
        String pin = path.substring(4, path.length() - "/metadata".length());
        Room room = rooms.values().stream().filter(r -> pin.equals(r.pin) && !r.ended).findFirst().orElse(null);
        String challenge = uri.parameters().containsKey("challenge") ? uri.parameters().get("challenge").get(0) : null;
        String given = uri.parameters().containsKey("answer") ? uri.parameters().get("answer").get(0) : null;
        status = 400;
        if (room == null) {
          answer = Map.of("refcode", 170400, "message", "Wrong pin");
        } else if (room.captcha && challenge == null) {
          answer = Map.of("refcode", 169400, "message", "Challenge required");
        } else if (room.captcha && (given == null || !given.equals(challenges.remove(challenge)))) {
          answer = Map.of("refcode", 170400, "message", "Wrong answer");
        } else {
          status = 200;
          answer = Map.of("id", room.code);
        }
      } else if (req.method() == HttpMethod.GET && path.equals("/v3/challenge")) {
        String uuid = UUID.randomUUID().toString();
        String text = String.valueOf(10000 + Math.floorMod(uuid.hashCode(), 90000));
        challenges.put(uuid, text);
        status = 200;
        answer = Map.of("uuid", uuid, "challengeDisplay",
            "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"40\"><text x=\"10\" y=\"28\" font-size=\"24\">" + text + "</text></svg>");
      } else {
        status = 404;
        answer = Map.of("message", "Not found");
      }
      byte[] bytes = JSON.writeValueAsBytes(answer);
      FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status), Unpooled.wrappedBuffer(bytes));
      res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json");
      res.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
      ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
    }

    /** A frame from the send transport {@code transportId}: kept as its participant's last frame in that room. */
    private void receiveFrame(ChannelHandlerContext ctx, FullHttpRequest req, String transportId) {
      byte[] data = new byte[req.content().readableBytes()];
      req.content().readBytes(data);
      int width = Integer.parseInt(req.headers().get("X-Width", "0"));
      int height = Integer.parseInt(req.headers().get("X-Height", "0"));
      req.release();
      boolean whole = width > 0 && height > 0 && data.length == width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2);
      HttpResponseStatus status = HttpResponseStatus.NOT_FOUND;
      for (Room room : rooms.values()) {
        for (Map.Entry<String, Map<String, Object>> peer : room.peers.entrySet()) {
          if (!transportId.equals(peer.getValue().get("send")) || !room.members.containsKey(peer.getKey())) continue;
          if (whole) room.frames.put(peer.getKey(), new Frame(width, height, data));
          status = whole ? HttpResponseStatus.OK : HttpResponseStatus.BAD_REQUEST;
        }
      }
      FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status);
      res.headers().set(HttpHeaderNames.CONTENT_LENGTH, 0);
      ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
    }
  }
}
