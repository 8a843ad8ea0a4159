/*
 * JPA entity naming a betting strategy; its id is assigned rather than generated, and teams point
 * to it.
 */
package com.api.BetStrat.entity;

import java.io.Serializable;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import lombok.Data;

@Entity
@Data
public class Strategy implements Serializable {

	// fixed ids, shipped in data.sql
	@Id
	private Long id;

	private String name;
}
