/*
 * Unchecked exception that carries no message or state of its own.
 */
package com.api.BetStrat.exception;

public class NoNextMatchException extends RuntimeException {
}
