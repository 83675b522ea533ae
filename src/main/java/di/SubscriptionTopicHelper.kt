package di

/**
 * Registers notification topics with the platform's push service. Desktop has no push service:
 * a subscription lives only in the subscription topics table, which the repository writes.
 */
class SubscriptionTopicHelper(private val logger: MultiLogger) {
    fun subscribe(topic: String) = logger.i("No push service on desktop; topic $topic kept locally")

    fun unsubscribe(topic: String) = logger.i("No push service on desktop; topic $topic dropped locally")
}

fun createSubscriptionTopicHelper(): SubscriptionTopicHelper = SubscriptionTopicHelper(createLogger())
