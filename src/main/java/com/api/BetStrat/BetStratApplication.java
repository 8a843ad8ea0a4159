/*
 * Starts the Spring Boot application with scheduled tasks turned on, and defines the RedisTemplate
 * bean that the tests inject to read and clear the cached match list.
 */
package com.api.BetStrat;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class BetStratApplication {

	public static void main(String[] args) {
		SpringApplication.run(BetStratApplication.class, args);
	}

	/**
	 * String keys; values keep JDK serialization, so the cached match list is one value.
	 */
	@Bean
	public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
		RedisTemplate<String, Object> template = new RedisTemplate<>();
		template.setConnectionFactory(connectionFactory);
		// Only the key serializer is replaced, so keys such as nextMatchesList are stored as plain
		// UTF-8 strings while values go through the template's default serializer, which needs the
		// cached entities to be Serializable.
		template.setKeySerializer(new StringRedisSerializer());
		return template;
	}
}
