/*
 * Stand-in for GrowthPush's notification-only push handler (push, not rebuilt).
 */
package com.growthpush.handler;

public class OnlyNotificationReceiveHandler extends DefaultReceiveHandler {
}
