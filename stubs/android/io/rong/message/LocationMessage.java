package io.rong.message;

import io.rong.imlib.RongIMClient;

/**
 * Stand-in for the RongCloud IM location message. The app only tests a message for this type.
 */
public class LocationMessage extends RongIMClient.MessageContent {
}
