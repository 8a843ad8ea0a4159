/*
 * JPA entity for a team tracked under one strategy; the same name can be saved again under another
 * strategy as a separate row.
 */
package com.api.BetStrat.entity;

import java.io.Serializable;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import lombok.Data;

@Entity
@Data
public class Team implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	// only admin teams get next matches
	private boolean admin;

	/**
	 * Matches left, as the fourth field of the scraper's next-match reply, which the tests expect
	 * to be saved here.
	 */
	private int numMatchesToPlay;

	@ManyToOne
	@JoinColumn(name = "strategy_id")
	private Strategy strategyId;
}
