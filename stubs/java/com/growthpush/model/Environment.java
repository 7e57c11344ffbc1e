/*
 * Stand-in for GrowthPush's environment choice (push, not rebuilt).
 */
package com.growthpush.model;

public enum Environment {
	development, production
}
