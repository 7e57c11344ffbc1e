/*
 * Stand-in for GrowthPush's notification-only push handler (push).
 */
package com.growthpush.handler;

public class OnlyNotificationReceiveHandler extends DefaultReceiveHandler {
}
