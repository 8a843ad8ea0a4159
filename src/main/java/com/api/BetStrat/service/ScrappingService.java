/*
 * HTTP client for the scrapper-service: it posts plain-text bodies and turns the
 * semicolon-separated replies into either a new Match with a matches-left count or a final score
 * string. Both public methods go through post, which opens a fresh HttpClient for every call and
 * reads the whole reply as UTF-8. Dates travel in the DATE_FORMAT pattern in both directions, so
 * that pattern has to agree with the service's own format.
 */
package com.api.BetStrat.service;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of scrapper-service.
 */
public class ScrappingService {

	private static final Logger LOGGER = LoggerFactory.getLogger(ScrappingService.class);

	/**
	 * Gives text such as "2026/Dec/13/ 20:30", including the slash before the space; no Locale is
	 * passed, so month names follow the JVM default locale.
	 */
	private static final String DATE_FORMAT = "yyyy/MMM/dd/ HH:mm";

	/**
	 * The team's next match and the number of matches it has left, or null when there is none or
	 * the service can't be reached.
	 */
	public ArrayList<Object> getNextMatchOrchestrator(Team team) {
		try {
			// "date;home;away;matches left"
			String answer = post("http://scrapper-service:8000/next-match", team.getName());
			// A blank reply means the service has no next match for this team.
			if (StringUtils.isBlank(answer)) {
				return null;
			}
			// For example "…;Porto;Braga;7" splits into the date, home team, away team and 7
			// matches left.
			String[] fields = answer.trim().split(";");
			Match match = new Match();
			// The match only gets its team here; nothing is persisted by this method.
			match.setTeamId(team);
			match.setDate(new SimpleDateFormat(DATE_FORMAT).parse(fields[0]));
			match.setHomeTeam(fields[1]);
			match.setAwayTeam(fields[2]);
			// Position 0 holds the Match and position 1 the Integer count, so callers have to cast
			// by index.
			return new ArrayList<Object>(List.of(match, Integer.valueOf(fields[3].trim())));
		} catch (Exception e) {
			// Every failure ends up here, for example a reply with fewer than four fields or a
			// date that does not parse, and the caller then gets null instead of an exception.
			LOGGER.error("Next match of " + team.getName() + " not scraped: " + e.getMessage());
			return null;
		}
	}

	/**
	 * The final score of the match, such as "2-1", or null while it has none.
	 */
	public String getFTResultOrchestrator(Match match) throws IOException {
		// The body is "home;away;date", with the date formatted in the same pattern that the
		// next-match reply is parsed with.
		String answer = post("http://scrapper-service:8000/ft-result", match.getHomeTeam() + ";" + match.getAwayTeam()
				+ ";" + new SimpleDateFormat(DATE_FORMAT).format(match.getDate()));
		// Unlike the next-match call, IO failures here are not caught and reach the caller.
		return StringUtils.isBlank(answer) ? null : answer.trim();
	}

	private String post(String url, String body) throws IOException {
		HttpPost request = new HttpPost(url);
		request.setEntity(new StringEntity(body, StandardCharsets.UTF_8));
		// The client and response are closed once the body has been read; the status is only
		// logged, so the body of a non-200 reply is returned like any other.
		try (CloseableHttpClient httpClient = HttpClients.createDefault();
				CloseableHttpResponse response = httpClient.execute(request)) {
			LOGGER.info("Response from ScappingService: " + response.getStatusLine().toString());
			return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
		}
	}
}
