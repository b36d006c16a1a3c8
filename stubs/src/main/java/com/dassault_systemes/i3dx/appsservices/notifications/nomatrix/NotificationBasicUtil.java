package com.dassault_systemes.i3dx.appsservices.notifications.nomatrix;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Stand-in for the notification service's client: posts the JSON to the configured URL.
 */
public class NotificationBasicUtil {

	public static void sendNotification(NotifConf conf, String json) throws IOException, InterruptedException {
		Duration timeout = Duration.ofMillis(conf.timeoutMillis);
		HttpRequest request = HttpRequest.newBuilder(URI.create(conf.url)).timeout(timeout).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(json)).build();
		HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).connectTimeout(timeout).build();
		int status = client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
		if (status / 100 != 2) {
			throw new IOException("The notification service answered " + status);
		}
	}
}
