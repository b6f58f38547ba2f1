/*
 * Stand-in for the family cloud album service behind CameraApi.cloudUrl (a third-party open API):
 * queryFamilyCloud, queryCloudPhoto, queryContentList, getFileUploadURL, the upload to the
 * redirectionUrl it hands out, getFileDownLoadURL and queryContentInfo. Each device (the "deviceid"
 * header) has one family cloud with one album, kept in memory; what is uploaded is stored there and
 * listed back. Listens on 127.0.0.1, ephemeral port.
 * Use: CloudAlbumStub album = new CloudAlbumStub(); CameraApi.setCloudUrl(album.baseUrl());
 * album.contents(deviceId) gives the names of the files in that device's album.
 */
package com.obdarex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudAlbumStub {
    private static class Content {
        String id, name, device;
        byte[] data;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, Content> contents = new LinkedHashMap<>();
    private final Map<String, Content> pending = new HashMap<>();

    public CloudAlbumStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Names of the files uploaded to the album of a device, oldest first. */
    public synchronized List<String> contents(String deviceId) {
        List<String> names = new ArrayList<>();
        for (Content c : contents.values()) if (c.device.equals(deviceId)) names.add(c.name);
        return names;
    }

    public void stop() {
        server.stop(0);
    }

    private List<Content> album(String device) {
        List<Content> list = new ArrayList<>();
        for (Content c : contents.values()) if (c.device.equals(device)) list.add(c);
        return list;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String device = ex.getRequestHeaders().getFirst("deviceid");
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/upload/")) {
            Content c = pending.remove(name);
            if (c == null) {
                send(ex, 404, "text/xml", "<result><resultCode>9470</resultCode></result>".getBytes());
                return;
            }
            c.data = filePart(body, ex.getRequestHeaders().getFirst("Content-Type"));
            contents.put(c.id, c);
            send(ex, 200, "text/xml", "<result><resultCode>0</resultCode></result>".getBytes());
            return;
        }
        if (path.startsWith("/download/")) {
            Content c = contents.get(name);
            send(ex, c == null ? 404 : 200, "application/octet-stream", c == null ? new byte[0] : c.data);
            return;
        }
        if (device == null || device.isEmpty()) {
            reply(ex, 1000, "deviceid missing", null);
            return;
        }
        JsonObject req = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        List<Content> album = album(device);
        switch (name) {
            case "queryFamilyCloud":
                reply(ex, 0, "", map("totalCount", 1, "familyCloudList", List.of(map(
                        "commonAccountInfo", map("accountType", "1"), "cloudName", "家庭云",
                        "cloudID", "cloud-" + device, "nickname", device))));
                break;
            case "queryCloudPhoto":
                reply(ex, 0, "", map("totalCount", 1, "cloudPhotoList", List.of(map(
                        "photoID", "album-" + device, "photoName", "相册", "caseFlag", 0))));
                break;
            case "queryContentList":
                reply(ex, 0, "", map("path", "/" + device + "/album", "totalCount", album.size()));
                break;
            case "getFileUploadURL": {
                Content c = new Content();
                c.id = "c" + (contents.size() + pending.size() + 1);
                c.name = req.getAsJsonArray("uploadContentList").get(0).getAsJsonObject().get("contentName").getAsString();
                c.device = device;
                String task = "t" + c.id;
                pending.put(task, c);
                reply(ex, 0, "", map("uploadResult", map("uploadTaskID", task,
                        "redirectionUrl", baseUrl() + "/upload/" + task,
                        "newContentIDList", List.of(map("contentID", c.id, "contentName", c.name)))));
                break;
            }
            case "getFileDownLoadURL": {
                Content c = contents.get(req.get("contentID").getAsString());
                if (c == null) reply(ex, 1404, "no such content", null);
                else reply(ex, 0, "", map("downloadURL", baseUrl() + "/download/" + c.id));
                break;
            }
            case "queryContentInfo": {
                int end = Math.min(req.get("endNumber").getAsInt(), album.size());
                List<Object> list = new ArrayList<>();
                for (int i = album.size() - 1; i >= album.size() - end; i--) {
                    Content c = album.get(i);
                    list.add(map("contentName", c.name, "contentSize", c.data.length,
                            "bigthumbnailURL", baseUrl() + "/download/" + c.id));
                }
                reply(ex, 0, "", map("getDiskResult", map("nodeCount", list.size(), "contentList", list)));
                break;
            }
            default:
                send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The content of the first multipart part. */
    private static byte[] filePart(byte[] body, String contentType) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        int start = text.indexOf("\r\n\r\n", text.indexOf("Content-Disposition")) + 4;
        return Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start));
    }

    private void reply(HttpExchange ex, int code, String message, Object data) throws IOException {
        send(ex, 200, "application/json; charset=utf-8",
                gson.toJson(map("code", code, "message", message, "data", data)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
        ex.close();
    }
}
