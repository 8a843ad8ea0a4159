/*
 * Checks that UpdateFinalResultTask asks the scraper about past matches that have no result, and
 * stores each answer through MatchService in the form the team's strategy uses: 1x2 for strategy
 * 1, total goals for strategy 4 and the raw score for strategy 5. A future match and a blank
 * answer both leave the result null.
 */
package com.api.BetStrat.tasks;

import static com.api.BetStrat.tasks.NextMatchTaskTest.match;
import static com.api.BetStrat.tasks.NextMatchTaskTest.team;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.api.BetStrat.StandInServer;
import com.api.BetStrat.entity.Match;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.repository.TeamRepository;
import com.api.BetStrat.service.MatchService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class UpdateFinalResultTaskTest {

	static {
		StandInServer.reset();
	}

	@Autowired
	TeamRepository teamRepository;

	@Autowired
	MatchRepository matchRepository;

	@Autowired
	MatchService matchService;

	String ftResult(Match match) {
		return matchRepository.findById(match.getId()).get().getFtResult();
	}

	@Test
	void finalResultsAreStoredInEachStrategysForm() {
		matchRepository.deleteAll();
		teamRepository.deleteAll();
		Match drawFibo = match(matchRepository, team(teamRepository, "Porto", 1, true), -1, null, 1);
		Match goalLines = match(matchRepository, team(teamRepository, "Braga", 4, true), -1, null, 1);
		Match goalsFest = match(matchRepository, team(teamRepository, "Benfica", 5, true), -1, null, 1);
		// Same team as drawFibo but one day ahead, so it is not yet due for a result.
		Match notPlayedYet = match(matchRepository, drawFibo.getTeamId(), 1, null, 1);
		Match noResultYet = match(matchRepository, team(teamRepository, "Chaves", 5, true), -1, null, 1);
		// Every answer is "2-1" except Chaves's blank one, so 2 > 1 gives "1" and 2 + 1 gives "3".
		StandInServer.answer = (path, body) -> path.equals("/ft-result") && !body.startsWith("Chaves;") ? "2-1" : "";

		// Called statically with the injected repository and service rather than through a
		// scheduled bean.
		UpdateFinalResultTask.run(matchRepository, matchService);

		assertEquals("1", ftResult(drawFibo));
		assertEquals("3", ftResult(goalLines));
		assertEquals("2-1", ftResult(goalsFest));
		assertNull(ftResult(notPlayedYet));
		assertNull(ftResult(noResultYet));
	}
}
