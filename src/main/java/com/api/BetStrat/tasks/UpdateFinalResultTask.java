package com.api.BetStrat.tasks;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.repository.MatchRepository;
import com.api.BetStrat.service.MatchService;
import com.api.BetStrat.service.ScrappingService;
import com.api.BetStrat.util.Utils;

import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class UpdateFinalResultTask {

	private static final Logger LOGGER = LoggerFactory.getLogger(UpdateFinalResultTask.class);
	
	@Autowired
	private MatchRepository matchRepository;

	@Autowired
	private MatchService matchService;

	/**
	 * Runs daily at 03:00 Lisbon time, before the 04:00 next-match refresh, so results are settled
	 * first.
	 */
	@Scheduled(cron = "0 0 3 * * *", zone = "Europe/Lisbon")
	public void execCronn() {
		run(matchRepository, matchService);
	}

	/**
	 * This method is responsible for getting all open matches (without final results) in the application
	 * and trying to set them, using a scrapper.
	 * @param matchRepository 
	 * @param matchService 
	 */
	public static void run(MatchRepository matchRepository, MatchService matchService) {

		LOGGER.info("UpdateFinalResultTask() at " + Instant.now().toString());

        // instantiate ScrappingService
        ScrappingService scrappService = new ScrappingService();

		// get all open matches (without final results)
		List<Match> openMatches = matchRepository.getOpenMatches();

		// get date of today
		Date todayDate = new Date();

		// iterate over all open matches
		for (Match el : openMatches) {
			
			LOGGER.info(el.toString());

			// The try sits inside the loop, so one match failing to scrape or update is logged and
			// the rest are still processed.
			try {
				// if the open match date has passed, we can try to get its final result and set it in the application
				if (el.getDate().before(todayDate)) {
					
					// Draw fibo
					if(1 == el.getTeamId().getStrategyId().getId()) {

						// Strategies 1 and 3 store the result converted to 1x2, strategy 4 stores
						// it as total goals, and strategies 2 and 5 store the raw scraped result.
						String res = Utils.convertFTResultTo1x2(scrappService.getFTResultOrchestrator(el)); // 1x2
						
						// update with final match results
						matchService.updateDrawFiboMatchFTResult(el.getId(), res);
					}
					else if (2 == el.getTeamId().getStrategyId().getId()) {
						
						String res = scrappService.getFTResultOrchestrator(el);
						
						// update with final match results
						matchService.updateEuroHandicapMatchFTResult(el.getId(), res);
					}
					else if (3 == el.getTeamId().getStrategyId().getId()) {
						
						String res = Utils.convertFTResultTo1x2(scrappService.getFTResultOrchestrator(el));
						
						// update with final match results
						matchService.updateDrawsHunterMatchFTResult(el.getId(), res);
					}
					else if (4 == el.getTeamId().getStrategyId().getId()) {
						
						String res = Utils.convertFTResultToTotalGoals(scrappService.getFTResultOrchestrator(el));
						
						// update with final match results
						matchService.updateGoalLinesMatchFTResult(el.getId(), res);
					}
					else if (5 == el.getTeamId().getStrategyId().getId()) {
						
						// String to store the scrapped final result
						String res = scrappService.getFTResultOrchestrator(el);
						
						// update with final match results
						matchService.updateGoalsFestMatchFTResult(el.getId(), res);
					}
				}
			}
			catch(Exception e) {
				// Logged at info level with the message only, so the stack trace is lost; strategy
				// ids other than 1 to 5 are skipped without any log.
				LOGGER.info(e.getMessage());
			}

		}
	}

}
