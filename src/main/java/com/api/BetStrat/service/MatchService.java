package com.api.BetStrat.service;

import com.api.BetStrat.repository.MatchRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MatchService {

	@Autowired
	private MatchRepository matchRepository;

	// result in 1x2
	public void updateDrawFiboMatchFTResult(Long id, String res) {
		updateFTResult(id, res);
	}

	// raw score
	public void updateEuroHandicapMatchFTResult(Long id, String res) {
		updateFTResult(id, res);
	}

	// result in 1x2
	public void updateDrawsHunterMatchFTResult(Long id, String res) {
		updateFTResult(id, res);
	}

	// total goals
	public void updateGoalLinesMatchFTResult(Long id, String res) {
		updateFTResult(id, res);
	}

	// raw score
	public void updateGoalsFestMatchFTResult(Long id, String res) {
		updateFTResult(id, res);
	}

	/**
	 * Stores the final result of the match; a null result leaves it open.
	 */
	private void updateFTResult(Long id, String res) {
		if (res == null) {
			return;
		}
		// An unknown id is skipped silently. The string is stored as given, so the caller must
		// already have converted it to the strategy's form.
		matchRepository.findById(id).ifPresent(match -> {
			match.setFtResult(res);
			matchRepository.save(match);
		});
	}
}
