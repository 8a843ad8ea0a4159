/*
 * Spring Data repository for matches, adding JPQL queries for one team's matches and for matches
 * that still have no result.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.Match;
import com.api.BetStrat.entity.Team;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface MatchRepository extends JpaRepository<Match, Long> {

	/**
	 * Compares the association with the given entity, so the team needs a persisted id; no matches
	 * gives an empty list.
	 */
	@Query("select m from Match m where m.teamId = :team")
	List<Match> getMatchesByTeam(@Param("team") Team team);

	// matches without a final result
	@Query("select m from Match m where m.ftResult is null")
	List<Match> getOpenMatches();
}
