/*
 * Sends a text message through a Telegram bot, taking the base URL, bot token and chat id from
 * environment variables. Delivery is best effort: the outcome is only logged and nothing is
 * returned or thrown.
 */
package com.api.BetStrat.util;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelegramBotNotifications {

	private static final Logger LOGGER = LoggerFactory.getLogger(TelegramBotNotifications.class);

	/**
	 * Sends the message through the Bot API's sendMessage; a failure is logged, not thrown.
	 */
	public static void sendToTelegram(String message) {
		String api = StringUtils.defaultIfBlank(System.getenv("TELEGRAM_API"), "https://api.telegram.org");
		HttpPost request = new HttpPost(api + "/bot" + System.getenv("TELEGRAM_BOT_TOKEN") + "/sendMessage");
		// Form-encoded as UTF-8; with parse_mode set to HTML, characters such as < and & in the
		// message are read as markup.
		request.setEntity(new UrlEncodedFormEntity(List.of(
				new BasicNameValuePair("chat_id", System.getenv("TELEGRAM_CHAT_ID")),
				new BasicNameValuePair("parse_mode", "HTML"),
				new BasicNameValuePair("text", message)), StandardCharsets.UTF_8));
		// Any status, including an error one, is only logged; connection failures are caught
		// below.
		try (CloseableHttpClient httpClient = HttpClients.createDefault();
				CloseableHttpResponse response = httpClient.execute(request)) {
			LOGGER.info("Response from Telegram: " + response.getStatusLine().toString());
		} catch (Exception e) {
			LOGGER.error("Message not sent to Telegram: " + e.getMessage());
		}
	}
}
