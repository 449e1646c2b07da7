/*
 * Stand-in for the Wireless Messaging API (JSR 120), which no registry here serves.
 * Only the members that u-MON calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String text);

}
