/*
 * Each method returns its own request derived from the template, so one template can serve the
 * idle, start and cancel triggers.
 */
package unnamed;

/**
 * Makes the autofocus trigger requests from a template, which stays unchanged.
 */
public interface AfTriggerPolicy {

    RequestBuilder idleAfTrigger(RequestBuilder template);

    RequestBuilder startAfTrigger(RequestBuilder template);

    RequestBuilder cancelAfTrigger(RequestBuilder template);
}
