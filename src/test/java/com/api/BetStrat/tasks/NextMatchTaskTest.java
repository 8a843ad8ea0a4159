package com.api.BetStrat.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.api.BetStrat.StandInServer;
import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.TeamRepository;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;

@SpringBootTest
class NextMatchTaskTest {

	static {
		// Touching StandInServer here binds port 8000 while the class loads, which is before the
		// Spring context is built.
		StandInServer.reset();
	}

	/**
	 * Milliseconds in one day, used to place matches relative to now.
	 */
	static final long DAY = 86400000L;

	@Autowired
	NextMatchTask nextMatchTask;

	@Autowired
	TeamRepository teamRepository;

	@Autowired
	MatchRepository matchRepository;

	@Autowired
	RedisTemplate<String, Object> redisTemplate;

	@BeforeEach
	void clear() {
		// Matches are deleted before teams because each match references a team through team_id.
		matchRepository.deleteAll();
		teamRepository.deleteAll();
		// Both cache keys are removed so that no fresh timestamp can make a run skip its refresh.
		redisTemplate.delete(List.of("nextMatchesList", "nextMatchesListTimestamp"));
		StandInServer.reset();
	}

	/**
	 * The Strategy has only its id set, so it refers to an existing row with that id rather than
	 * creating one.
	 */
	static Team team(TeamRepository teamRepository, String name, long strategyId, boolean admin) {
		Strategy strategy = new Strategy();
		strategy.setId(strategyId);
		Team team = new Team();
		team.setName(name);
		team.setStrategyId(strategy);
		team.setAdmin(admin);
		return teamRepository.save(team);
	}

	/**
	 * A negative daysFromNow puts the match in the past; the team always plays at home against
	 * "Rival".
	 */
	static Match match(MatchRepository matchRepository, Team team, long daysFromNow, Double balance, Integer seqLevel) {
		Match match = new Match();
		match.setTeamId(team);
		match.setHomeTeam(team.getName());
		match.setAwayTeam("Rival");
		match.setDate(new Date(System.currentTimeMillis() + daysFromNow * DAY));
		match.setBalance(balance);
		match.setSeqLevel(seqLevel);
		return matchRepository.save(match);
	}

	// the next match as scrapper-service answers it, tomorrow
	static String nextMatch(String home, String away) {
		return nextMatch(home, away, 1);
	}

	static String nextMatch(String home, String away, long daysFromNow) {
		// Builds "date;home;away;7" in the pattern ScrappingService parses, so every next match
		// reports 7 matches left.
		return new SimpleDateFormat("yyyy/MMM/dd/ HH:mm").format(new Date(System.currentTimeMillis() + daysFromNow * DAY)) + ";" + home + ";" + away + ";7";
	}

	@SuppressWarnings("unchecked")
	List<Match> cachedMatches() {
		// Position 0 of the Redis data is the cached match list.
		return (List<Match>) nextMatchTask.getDataFromRedis().get(0);
	}

	@Test
	void refreshCachesTheNextHomeMatchWithItsLevelAndSendsIt() {
		Team porto = team(teamRepository, "Porto", 1, true);
		// Braga plays Porto next but sits under strategy 2, so the away name stays unchanged.
		team(teamRepository, "Braga", 2, false); // tracked under another strategy: name kept
		// Yesterday's match lost (balance -1.0) at level 2, so the next level is 2 + 1 = 3.
		match(matchRepository, porto, -1, -1.0, 2);
		// Only Porto's next-match request gets an answer; any other request gets a blank reply and
		// yields no match.
		StandInServer.answer = (path, body) -> path.equals("/next-match") && body.equals("Porto") ? nextMatch("Porto", "Braga") : "";

		nextMatchTask.run(teamRepository, matchRepository);

		Match cached = cachedMatches().get(0);
		assertEquals("Braga", cached.getAwayTeam());
		assertEquals(3, cached.getSeqLevel());
		assertEquals(7, teamRepository.findById(porto.getId()).get().getNumMatchesToPlay());
		// The Telegram text contains the Match's generated toString, hence the field=value form.
		assertTrue(StandInServer.telegramTexts.get(0).contains("homeTeam=Porto, awayTeam=Braga"));
	}

	@Test
	void levelRestartsAtOneAfterAWinOrForAFirstMatch() {
		Team porto = team(teamRepository, "Porto", 1, true);
		team(teamRepository, "Braga", 1, true);
		// A win (balance 5.0) at level 4 resets Porto to 1, and Braga has no earlier match, so it
		// also starts at 1.
		match(matchRepository, porto, -1, 5.0, 4);
		// The requested team name becomes the home side, so both teams play at home.
		StandInServer.answer = (path, body) -> nextMatch(body, "Rival");

		nextMatchTask.run(teamRepository, matchRepository);

		List<Match> cached = cachedMatches();
		assertEquals(2, cached.size());
		cached.forEach(match -> assertEquals(1, match.getSeqLevel(), match.getHomeTeam()));
	}

	@Test
	void awayMatchOrMatchAYearAwayIsLeftOut() {
		team(teamRepository, "Porto", 1, true);
		team(teamRepository, "Benfica", 1, true);
		// Porto plays away and Benfica plays at home but 366 days ahead, so each case is excluded
		// on its own.
		StandInServer.answer = (path, body) -> body.equals("Porto") ? nextMatch("Braga", "Porto") : nextMatch("Benfica", "Braga", 366);

		nextMatchTask.run(teamRepository, matchRepository);

		assertTrue(cachedMatches().isEmpty());
	}

	@Test
	void opponentTrackedUnderTheSameStrategyGetsItsLastLetterDoubled() {
		team(teamRepository, "Porto", 1, true);
		// Braga is tracked under Porto's strategy 1, so its name is changed to "Bragaa" in the
		// cached match.
		team(teamRepository, "Braga", 1, false);
		StandInServer.answer = (path, body) -> nextMatch("Porto", "Braga");

		nextMatchTask.run(teamRepository, matchRepository);

		assertEquals("Bragaa", cachedMatches().get(0).getAwayTeam());
	}

	@Test
	void cachedListIsKeptUntilTheNext0400Run() {
		// A timestamp from just now counts as fresh, so the run must make no HTTP request at all.
		redisTemplate.opsForValue().set("nextMatchesListTimestamp", System.currentTimeMillis());

		nextMatchTask.execCronn();

		assertTrue(StandInServer.requests.isEmpty());

		// written just before the last 04:00 run, less than a day ago
		ZoneId lisbon = ZoneId.of("Europe/Lisbon");
		// Going back four hours before taking the date gives the latest 04:00 already passed: at
		// 03:00 it lands on 04:00 the day before, and at 05:00 on 04:00 the same day.
		ZonedDateTime lastRun = LocalDateTime.now(lisbon).minusHours(4).toLocalDate().atTime(4, 0).atZone(lisbon);
		redisTemplate.opsForValue().set("nextMatchesListTimestamp", lastRun.minusMinutes(1).toInstant().toEpochMilli());

		nextMatchTask.execCronn();

		// A stale timestamp makes the run refresh, and that sends one Telegram message even though
		// no teams are saved.
		assertEquals(1, StandInServer.telegramTexts.size());
	}

	/**
	 * Report rows are quoted strings after a header row; the Betis row has no H2H Goals field and
	 * should be dropped.
	 */
	static final String REPORT = "[\"Datetime;Competition;Match;H2H Matches;H2H Goals\", "
			+ "\"2026/Dec/13/ 20:30;Portugal: Liga;Porto: Braga;H2H Matches: 5;H2H Goals: 3\", "
			+ "\"2026/Dec/14/ 20:30;Spain: Liga;Betis: Sevilla;H2H Matches: 1\"]";

	@Test
	void bttsOneHalfReportKeepsWellFormedEntries() {
		StandInServer.answer = (path, body) -> path.equals("/btts-one-half/generate-csv") ? REPORT : "";

		String message = nextMatchTask.triggerKellyBTTSOneHalfStrategiesNextMatch();

		// The date part comes back with dashes instead of slashes and without the slash before the
		// time.
		assertTrue(message.contains("2026-Dec-13 20:30") && message.contains("Porto: Braga"), message);
		assertFalse(message.contains("Betis"));
		// The returned message is exactly the one text that was sent to Telegram.
		assertEquals(List.of(message), StandInServer.telegramTexts);
	}

	@Test
	void goalsFestReport() {
		StandInServer.answer = (path, body) -> path.equals("/goals-fest/generate-csv") ? REPORT : "";

		String message = nextMatchTask.triggerKellyGoalsFestStrategiesNextMatch();

		// Only the heading tells this report apart from the BTTS one built from the same rows.
		assertTrue(message.startsWith("●●● GOALS FEST ●●●") && message.contains("Porto: Braga"), message);
	}
}
