/*
 * JPA entity for one scraped match of a tracked team, holding its teams, kick-off date, final
 * result, sequence level and balance; it is Serializable so a list of them can be cached in Redis.
 */
package com.api.BetStrat.entity;

import java.io.Serializable;
import java.util.Date;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import lombok.Data;

@Entity
@Data
public class Match implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(name = "team_id")
	private Team teamId;

	private String homeTeam;

	private String awayTeam;

	private Date date;

	// null while the match is open
	private String ftResult;

	/**
	 * The tests show a next match getting the previous level plus one after a negative balance,
	 * and 1 after a positive balance or when the team has no earlier match.
	 */
	private Integer seqLevel;

	private Double balance;
}
