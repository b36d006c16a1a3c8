package com.dassault_systemes.i3dx.appsservices.notifications.nomatrix;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Stand-in for the notification service itself: on loopback at the given port, accepts a POST on
 * any path, answers 200 and prints each body on one line.
 * java ...NotificationServer PORT
 */
public class NotificationServer {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), System.out::println);
	}

	public static HttpServer start(int port, Consumer<String> bodies) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			bodies.accept(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replace("\n", " "));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}
}
