/*
 * Stand-in for GrowthPush's environment choice (push).
 */
package com.growthpush.model;

public enum Environment {
	development, production
}
