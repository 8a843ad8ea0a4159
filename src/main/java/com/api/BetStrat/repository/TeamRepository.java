/*
 * Spring Data repository for teams, with a save alias and a lookup by name within one strategy.
 */
package com.api.BetStrat.repository;

import com.api.BetStrat.entity.Strategy;
import com.api.BetStrat.entity.Team;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface TeamRepository extends JpaRepository<Team, Long> {

	/**
	 * Alias for save that returns the saved instance, which carries the generated id for a new
	 * team.
	 */
	default Team saveTeam(Team team) {
		return save(team);
	}

	// the team of that name tracked under that strategy, or null
	@Query("select t from Team t where t.name = :name and t.strategyId = :strategy")
	Team getTeamByNameAndStrat(@Param("name") String name, @Param("strategy") Strategy strategy);
}
