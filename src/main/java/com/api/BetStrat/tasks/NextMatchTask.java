package com.api.BetStrat.tasks;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.exception.NoNextMatchException;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.ScrappingService;
import com.api.BetStrat.util.TelegramBotNotifications;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class NextMatchTask {

	private static final Logger LOGGER = LoggerFactory.getLogger(NextMatchTask.class);

	public List<Match> nextMatches = new ArrayList<Match>();

	@Autowired

    private RedisTemplate<String, Object> redisTemplate;
	@Autowired
	private MatchRepository matchRepository;

	@Autowired
	private TeamRepository teamRepository;

	/**
	 * Runs at startup as well as daily at 04:00 Lisbon time, so a restart rebuilds the list unless
	 * the cached one is still fresh.
	 */
	@EventListener(ApplicationReadyEvent.class) // execution at application startup
	@Scheduled(cron = "0 0 4 * * *", zone = "Europe/Lisbon")
	public void execCronn() {
        // The timestamp is written by run() after the list is pushed, so a present value means a
        // full refresh has completed.
        Long cacheEntryTimestamp = (Long) redisTemplate.opsForValue().get("nextMatchesListTimestamp");
        // A list cached since the last 04:00 run is kept and no scraping or Telegram message
        // happens; shifting both times back 4 hours puts that run at the start of their day.
        ZoneId lisbon = ZoneId.of("Europe/Lisbon");
        if (cacheEntryTimestamp != null && LocalDateTime.ofInstant(Instant.ofEpochMilli(cacheEntryTimestamp), lisbon).minusHours(4).toLocalDate()
        		.equals(LocalDateTime.now(lisbon).minusHours(4).toLocalDate())) {
            // The cache entry has not expired, so use the cached list
        	return;
        }

		// The injected repositories are passed in, because run() takes them as parameters rather
		// than reading the fields.
		run(teamRepository, matchRepository);
	}

	/**
	 * Daily at 00:45 Lisbon time; any failure after the request is sent ends in the catch below
	 * and returns null without a message.
	 */
	@Scheduled(cron = "0 45 0 * * *", zone = "Europe/Lisbon")
	@SneakyThrows
	public String triggerKellyBTTSOneHalfStrategiesNextMatch() {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpPost request = new HttpPost("http://scrapper-service:8000/");
        // The URI given to the constructor is replaced here, so only this endpoint is posted to.
        request.setURI(new URI("http://scrapper-service:8000/btts-one-half/generate-csv"));
        try (httpClient; CloseableHttpResponse response = httpClient.execute(request)) {
			HttpEntity entity = response.getEntity();
			
			LOGGER.info("Response from ScappingService: " + response.getStatusLine().toString());
			if(entity == null) {
				return null;
			}
			
			// Parse the response and create a list 
		    String result = EntityUtils.toString(entity);

		    // replace '[', ']', and '"' with empty string
		    result = result.replaceAll("\\[|\\]|\"", "");

		    // split the string into a list of entries
		    String[] entries = result.split(",\\s*");

		    // create a list of lists
		    List<String[]> matchList = new ArrayList<>();
		    // Starts at 1, so the first comma-separated entry is always dropped.
		    for (int i = 1; i < entries.length; i++) {
		        String entry = entries[i].trim();
		        String[] fields = entry.split(";");
		        
		        // Only entries with exactly five ';'-separated fields are kept; anything else is
		        // skipped silently.
		        if (fields.length != 5) {
		            continue; // skip to the next entry
		        }
		        
		        String[] matchFields = new String[5];
		        matchFields[0] = fields[0].trim();
		        matchFields[1] = fields[1].trim(); // "Hungary: Otp Liga Ii"
		        matchFields[2] = fields[2].trim(); // "Diosgyori Vtk: Balmazujvaros"
		        matchFields[3] = fields[3].trim(); // "H2H Matches: 5"
		        matchFields[4] = fields[4].trim(); // "H2H Goals: 3"
		        
		        matchList.add(matchFields);
		    }
		    
		    // create the body of the message
		    String message = "●●● BTTS One Half ●●● \n-------------\n\n";
		    for (String[] match : matchList) {
		        // A new formatter per entry, because SimpleDateFormat is not thread-safe. A field
		        // that does not match this pattern throws ParseException, which drops the whole
		        // message.
		        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy/MMM/dd/ HH:mm");
		        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm");
		        Date date = originalFormat.parse(match[0]);
		        message = message.concat("📅 <b>Datetime:</b> " + newFormat.format(date) + "\n🏆 "
		        						 + "<b>Competition:</b> " + match[1] 
		        						 + "\n⚽ <b>Match: " + match[2] + "</b>"
		        						 + "\n📊 <b>H2H Matches:</b> " + match[3]
		        						 + "\n📊 <b>H2H Goals:</b> " + match[4]
		        						 + "\n\n\n");
		    }
			// Sent only if every kept entry parsed; with no kept entries, just the header is sent.
			TelegramBotNotifications.sendToTelegram(message);
			return message;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Runs at 01:15 Lisbon time on every second day of the month, counting from day 1.
	 */
	@Scheduled(cron = "0 15 1 */2 * *", zone = "Europe/Lisbon")
	@SneakyThrows
	public String triggerKellyGoalsFestStrategiesNextMatch() {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		HttpPost request = new HttpPost("http://scrapper-service:8000/");
        request.setURI(new URI("http://scrapper-service:8000/goals-fest/generate-csv"));
        try (httpClient; CloseableHttpResponse response = httpClient.execute(request)) {
			HttpEntity entity = response.getEntity();
			
			LOGGER.info("Response from ScappingService: " + response.getStatusLine().toString());
			if(entity == null) {
				return null;
			}
			
			// Parse the response and create a list 
		    String result = EntityUtils.toString(entity);

		    // replace '[', ']', and '"' with empty string
		    result = result.replaceAll("\\[|\\]|\"", "");

		    // split the string into a list of entries
		    String[] entries = result.split(",\\s*");

		    // create a list of lists
		    List<String[]> matchList = new ArrayList<>();
		    // Same parsing rules as the BTTS task: the first entry is dropped and entries without
		    // exactly five fields are skipped.
		    for (int i = 1; i < entries.length; i++) {
		        String entry = entries[i].trim();
		        String[] fields = entry.split(";");
		        
		        if (fields.length != 5) {
		            continue; // skip to the next entry
		        }
		        
		        String[] matchFields = new String[5];
		        matchFields[0] = fields[0].trim();
		        matchFields[1] = fields[1].trim(); // "Hungary: Otp Liga Ii"
		        matchFields[2] = fields[2].trim(); // "Diosgyori Vtk: Balmazujvaros"
		        matchFields[3] = fields[3].trim(); // "H2H Matches: 5"
		        matchFields[4] = fields[4].trim(); // "H2H Goals: 3"
		        
		        matchList.add(matchFields);
		    }
		    
		    // create the body of the message
		    String message = "●●● GOALS FEST ●●● \n-------------\n\n";
		    for (String[] match : matchList) {
		        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy/MMM/dd/ HH:mm");
		        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm");
		        Date date = originalFormat.parse(match[0]);
		        message = message.concat("📅 <b>Datetime:</b> " + newFormat.format(date) + "\n🏆 "
		        						 + "<b>Competition:</b> " + match[1] 
		        						 + "\n⚽ <b>Match: " + match[2] + "</b>"
		        						 + "\n📊 <b>H2H Matches:</b> " + match[3]
		        						 + "\n📊 <b>H2H Goals:</b> " + match[4]
		        						 + "\n\n\n");
		    }

			TelegramBotNotifications.sendToTelegram(message);
			return message;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Refreshes the list of upcoming home matches of the admin teams, caches it
	 * in Redis and sends it to Telegram.
	 */
	public void run(TeamRepository teamRepository, MatchRepository matchRepository) throws NoNextMatchException {

		// The list is cleared at the start, so a failure partway through leaves a partial list in
		// memory; Redis keeps the previous list until the push at the end.
		LOGGER.info("NextMatchTask() at " + Instant.now().toString());

		nextMatches.clear();

		// get date of today
		Date todayDate = new Date();

		// get calendar
		Calendar calToday = Calendar.getInstance();
		calToday.setTime(todayDate);
		
		// Only teams marked as admin are checked.
		List<Team> teams = teamRepository.findAll().stream()
                        								.filter(team -> team.isAdmin())
                        								.collect(Collectors.toList());
		
		List<String> teamsWithOnlyEightOrLessMatchesUntilEndOfSeason = new ArrayList<String>();
		
        // instantiate ScrappingService
        ScrappingService scrappService = new ScrappingService();

		// iterate over all teams to check if they have a future match to be predicted
		for (Team team : teams) {
			LOGGER.info("geting Next Match for " + team.getName());

			Calendar calNextMatch = Calendar.getInstance();
			
			// next match retrieval
			ArrayList<Object> nextMatchOrchestratorResultList = scrappService.getNextMatchOrchestrator(team);
			
			if(nextMatchOrchestratorResultList == null) {
				LOGGER.info("No Next Match found for " + team.getName());
				continue;
			}
			
			// Index 0 holds the next Match and index 1 the number of matches left, read as an int.
			Match match = (Match)nextMatchOrchestratorResultList.get(0);
			
			// Only home matches are kept; away fixtures are skipped before the team's remaining
			// match count is saved.
			if(!match.getHomeTeam().equals(team.getName())) {
				continue;
			}
			// set date of next match
			Date nextMatchDate = match.getDate();

            //  get calendar
            calNextMatch.setTime(nextMatchDate);

            // check if team season has eight or fewer matches left
            if((int)nextMatchOrchestratorResultList.get(1) <= 8) {
            	teamsWithOnlyEightOrLessMatchesUntilEndOfSeason.add(team.getName());
            }
            
            // update team on repo
            team.setNumMatchesToPlay((int)nextMatchOrchestratorResultList.get(1));
        	// The remaining match count is saved for every home team, even when the match falls
        	// outside the window below.
        	teamRepository.saveTeam(team);

			// Run only for teams whose next matches are in the following 4 days.
			long daysToMatch = ChronoUnit.DAYS.between(LocalDate.ofInstant(calToday.toInstant(), ZoneId.systemDefault()),
					LocalDate.ofInstant(calNextMatch.toInstant(), ZoneId.systemDefault()));
			if (daysToMatch >= 0 && daysToMatch <= 3) {

				// get last match
				List<Match> lastMatches = matchRepository.getMatchesByTeam(team);
				// Sorted oldest first, so the last element is the most recent match.
				Collections.sort(lastMatches, new SortByDate());
				Match lastMatch = null;
				if (lastMatches.size() != 0) {
					// get balance from the team's most recent match
					try {
						// A positive balance on the most recent match resets the level to 1; zero
						// or negative raises it by one, e.g. level 3 becomes 4.
						lastMatch = lastMatches.get(lastMatches.size() - 1);

						// get balance from the last match
						if (lastMatch.getBalance() > 0) {
							// reset sequence level to 1 (win case)
							match.setSeqLevel(1);
						} else {
							// get sequence level from the loss match
							int lastSeqLevel = lastMatch.getSeqLevel();

							// increment sequence level
							match.setSeqLevel(++lastSeqLevel);
						}
					} catch (NullPointerException e) {
						// A null balance or level leaves the new match's level unset instead of
						// stopping the run.
						LOGGER.debug(e.getMessage());
					}

				} else {
					// it means that this is the team's first match so sequence level must be 1
					match.setSeqLevel(1);
				}
				
				// If the opponent is also tracked under the same strategy, its last letter is
				// doubled, e.g. "Porto" becomes "Portoo", so the two names differ.
				if(team.getName().equals(match.getHomeTeam())) {
					if(teamRepository.getTeamByNameAndStrat(match.getAwayTeam(), team.getStrategyId()) != null) {
						match.setAwayTeam(match.getAwayTeam() + match.getAwayTeam().substring(match.getAwayTeam().length() - 1));
					}
				}
				else if (team.getName().equals(match.getAwayTeam())){
					if(teamRepository.getTeamByNameAndStrat(match.getHomeTeam(), team.getStrategyId()) != null) {
						match.setHomeTeam(match.getHomeTeam() + match.getHomeTeam().substring(match.getHomeTeam().length() - 1));
					}
				}
				
				// add match to list
				nextMatches.add(match);
			}
		}

		// Deleting first makes the push replace the list rather than append to the previous run's
		// entries.
		redisTemplate.delete("nextMatchesList");
		// The list is pushed as a single element rather than one element per match.
		redisTemplate.opsForList().rightPushAll("nextMatchesList", nextMatches);
		
        // store the time the list was cached
		redisTemplate.opsForValue().set("nextMatchesListTimestamp", System.currentTimeMillis());

		// send message to telegram
		TelegramBotNotifications.sendToTelegram("⚠ New next matches ⚠ : \r\n\r\n" + StringUtils.join(nextMatches, "\r\n- "));
   	}

	/**
	 * Orders by match date ascending; a null date throws NullPointerException.
	 */
	static class SortByDate implements Comparator<Match> {
		@Override
		public int compare(Match a, Match b) {
			return a.getDate().compareTo(b.getDate());
		}
	}
	
    /**
     * Returns the whole Redis list; as written by run(), that is one element holding the full
     * match list.
     */
    public List<Object> getDataFromRedis() {
		return redisTemplate.opsForList().range("nextMatchesList", 0, -1);
    }
}
